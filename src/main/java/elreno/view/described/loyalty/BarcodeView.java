package elreno.view.described.loyalty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.LoyaltyCardDisplay;
import com.melrera.elreno.fan360.config.viewDescriptor.BarcodeDescriptor;

import elreno.util.BarcodeUtil;

/**
 * A loyalty card's barcode drawn across the view's width, optionally with its value printed
 * below. The bitmap is drawn again whenever the width changes.
 */
public class BarcodeView extends LinearLayout {

    private final ImageView mBarcodeImage;
    private final TextView mBarcodeValue;
    private BarcodeDescriptor mBarcode;

    public BarcodeView(Context context) {
        this(context, null);
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.barcode_view, this);
        mBarcodeImage = findViewById(R.id.barcodeImage);
        mBarcodeValue = findViewById(R.id.barcodeValue);
    }

    /**
     * @param barcodeOnly true when the card prints the value elsewhere, so none is shown under the
     *                    barcode
     */
    public void loadBarcode(BarcodeDescriptor barcode, boolean barcodeOnly) {
        mBarcode = barcode;
        mBarcodeValue.setText(barcode.value);
        mBarcodeValue.setVisibility(barcodeOnly ? GONE : VISIBLE);
        setVisibility(VISIBLE);
        drawBarcode();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // Posted so the bitmap is set after this layout pass.
            post(this::drawBarcode);
        }
    }

    private void drawBarcode() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight()
                - mBarcodeImage.getPaddingLeft() - mBarcodeImage.getPaddingRight();
        // Before the first layout the width is unknown; onSizeChanged draws it then.
        if (mBarcode == null || width <= 0) {
            return;
        }
        LoyaltyCardDisplay display = new LoyaltyCardDisplay();
        display.barcodeValue = mBarcode.value;
        display.barcodeType = mBarcode.type;
        mBarcodeImage.setImageBitmap(BarcodeUtil.generateBitmapFromBarcode(display, width));
    }
}
