/*
 * Recovers from a failed native library load by loading the library from a private directory,
 * extracting it from the APK first if it is absent.
 */
package cn.brivovia.library.setup;

import cn.brivovia.library.log.core.Logger;
import cn.brivovia.library.setting.UtilSetting;
import cn.brivovia.library.util.ApkSoExtractor;

import java.io.File;

public class SoLoadFixSetting extends UtilSetting {
    private static final Logger logger = Logger.getLogger(SoLoadFixSetting.class.getName());

    @Override
    public final boolean init() {
        // SettingManager ignores this result, so the module stays registered.
        return false;
    }

    @Override
    public final void release() {

    }

    @Override
    public final void onLoadLibraryFailed(Throwable tr, String libname) {
        logger.warn(tr);
        try{
            // For libname "foo" this gives dataDir/lib1/lib/armeabi/libfoo.so.
            String soPath = String.format("%s/lib1/lib/%s/", context.getApplicationInfo().dataDir, "armeabi");
            File soFile = new File(String.format("%s/lib%s.so", soPath, libname));
            if (!(soFile.exists() && soFile.isFile())) {
                // extract the .so files from the APK before loading
                boolean result = ApkSoExtractor.extractSoLibs(context, "armeabi", soPath);
                logger.debug("SoLoadFailedUtil.unzipApkForGetSo result="+result);
                // Loads even when extraction reports failure; any Throwable is logged by the outer
                // catch.
                System.load(soFile.getAbsolutePath());
            } else {
                System.load(soFile.getAbsolutePath());
            }
            logger.debug("Fix loadLibraryFailed success.");
        } catch(Throwable e){
            logger.error(e);
        }
    }
}
