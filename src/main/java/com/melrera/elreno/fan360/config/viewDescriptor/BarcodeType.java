package com.melrera.elreno.fan360.config.viewDescriptor;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Barcode symbology of a loyalty card. getBarcodeType is the format the camera scanner looks
 * for, getTypeForWallet the barcode type name Google Pay passes use (a wallet pass shows a
 * CODE_93 value as text only, since wallet passes have no such barcode).
 */
public enum BarcodeType{
    CODE_128(Barcode.CODE_128,"code128"),
    CODE_39(Barcode.CODE_39,"code39"),
    CODE_93(Barcode.CODE_93,"textOnly"),
    CODABAR(Barcode.CODABAR,"codabar"),
    DATA_MATRIX(Barcode.DATA_MATRIX,"dataMatrix"),
    EAN_13(Barcode.EAN_13,"ean13"),
    EAN_8(Barcode.EAN_8,"ean8"),
    ITF(Barcode.ITF,"itf14"),
    QR_CODE(Barcode.QR_CODE,"qrCode"),
    UPC_A(Barcode.UPC_A,"upcA"),
    UPC_E(Barcode.UPC_E,"upcE"),
    PDF417(Barcode.PDF417,"pdf417"),
    AZTEC(Barcode.AZTEC,"aztec");

    private final int mBarcodeType;
    private final String mTypeForWallet;

    BarcodeType(int barcodeType,String typeForWallet) {
        mBarcodeType = barcodeType;
        mTypeForWallet = typeForWallet;
    }

    public int getBarcodeType() {
        return mBarcodeType;
    }

    public String getTypeForWallet() {
        return mTypeForWallet;
    }
}
