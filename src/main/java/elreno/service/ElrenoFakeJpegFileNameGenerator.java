package elreno.service;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Names disk-cached images by the MD5 of their URI plus a ".jpg" extension, so a cached file
 * handed to another app (see ImageShareHelper) is taken for an image whatever its real format.
 */
public class ElrenoFakeJpegFileNameGenerator implements FileNameGenerator {

    private static final String EXTENSION = ".jpg";

    private final FileNameGenerator mHashGenerator = new Md5FileNameGenerator();

    @Override
    public String generate(String imageUri) {
        return mHashGenerator.generate(imageUri) + EXTENSION;
    }
}
