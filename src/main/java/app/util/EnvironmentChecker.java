/*
 * Compares the device's build properties, a list of file paths and the app's installer against
 * fixed string literals, and reports a match as a ValueHolder with a label and a numeric code.
 * runChecks is the entry point: it renumbers the static codes, then calls checkInstaller (unless
 * debug_option is set), checkBuildProps and checkSuspiciousFiles in that order, returning as soon
 * as one gives a non-zero code. When nothing matches, runChecks relies on a fresh ValueHolder
 * reporting code 0. The codes are static, so every reader sees the values set by the last
 * runChecks call.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class EnvironmentChecker {
    public static int productCode = 60001;
    public static int fingerprintCode = 60002;
    public static int manufacturerCode = 60003;
    public static int modelCode = 60004;
    public static int hardwareCode = 60005;
    public static int boardCode = 60006;
    public static int brandCode = 60007;
    public static int deviceCode = 60008;
    public static int fileCode = 60009;
    public static int installerCode = 60010;

    /**
     * Tests eight Build fields in a fixed order and returns at the first match, so at most one
     * label and code are set. A null field skips its test. The device test is last and falls
     * through to the shared return, which also serves the no-match case.
     */
    private ValueHolder checkBuildProps() {
        ValueHolder errorCode = new ValueHolder();
        String phrase;

        // 1. Build product
        phrase = Build.PRODUCT;
        if (phrase != null) {
            String s1 = StringCodec.reverse("xobv");
            String s2 = StringCodec.reverse("kds");
            String s3 = StringCodec.reverse("xon");
            if (phrase.contains(s1) || phrase.contains(s2) || phrase.contains(s3)) {
                errorCode.setTextAndCode("Build_product", productCode);
                return errorCode;
            }
        }

        // 2. Build fingerprint
        phrase = Build.FINGERPRINT;
        if (phrase != null) {
            String s1 = StringCodec.reverse("syek-tset");
            String s2 = StringCodec.reverse("syek-ved");
            String s3 = StringCodec.reverse("cireneg");
            // The first two literals must end the fingerprint, while the third may appear anywhere
            // in it.
            if ((phrase.endsWith(s1)) || (phrase.endsWith(s2)) || (phrase.contains(s3))) {
                errorCode.setTextAndCode("Build_fingerprint", fingerprintCode);
                return errorCode;
            }
        }

        // 3. Manufacturer
        phrase = Build.MANUFACTURER;
        String s1 = StringCodec.reverse("noitomyneG");
        if ((phrase != null) && phrase.equals(s1)) {
            errorCode.setTextAndCode("Build_mfg", manufacturerCode);
            return errorCode;
        }

        // 4. Model
        phrase = Build.MODEL;
        if (phrase != null) {
            String s2 = StringCodec.reverse("kds_elgoog");
            String s3 = StringCodec.reverse("x4diord");
            String s4 = StringCodec.reverse("rotalumE");
            String s5 = StringCodec.reverse("diordnA");
            // Only the second literal is matched against the lower-cased model; the other three
            // are case-sensitive.
            if ((phrase.contains(s2)) || phrase.toLowerCase().contains(s3) || phrase.contains(s4) || phrase.contains(s5)) {
                errorCode.setTextAndCode("Build_model", modelCode);
                return errorCode;
            }
        }

        // 5. hardware
        phrase = Build.HARDWARE;
        if (phrase != null) {
            String s3 = StringCodec.reverse("hsifdlog");
            String s4 = StringCodec.reverse("68xobv");
            String s5 = StringCodec.reverse("xon");
            // Only the last literal is matched against the lower-cased hardware name; the first
            // two are case-sensitive.
            if ((phrase.contains(s3)) || phrase.contains(s4) || phrase.toLowerCase().contains(s5)) {
                errorCode.setTextAndCode("Build_hw", hardwareCode);
                return errorCode;
            }
        }

        // 6. board
        phrase = Build.BOARD;
        if ((phrase != null) && phrase.contains(StringCodec.reverse("xon"))) {
            errorCode.setTextAndCode("Build_board", boardCode);
            return errorCode;
        }

        // 7. brand
        phrase = Build.BRAND;
        if ((phrase != null) && phrase.contains(StringCodec.reverse("cireneg"))) {
            errorCode.setTextAndCode("Build_brand", brandCode);
            return errorCode;
        }

        // 8. device
        phrase = Build.DEVICE;
        if ((phrase != null) && phrase.contains(StringCodec.reverse("cireneg"))) {
            errorCode.setTextAndCode("Build_device", deviceCode);
        }
        return errorCode;
    }

    /**
     * Check every listed file; the code is set if any of them exists
     *
     * @return Build_file code
     */
    private ValueHolder checkSuspiciousFiles() {
        ValueHolder errorCode = new ValueHolder();
        String[] arrFiles = {"dyneg/tekcos/ved/",       //   0
                "dyneg_dnabesab/tekcos/ved/",   //   1
                "dumeq/tekcos/ved/",            //   2
                "epip_umeq/ved/",               //   3
                "cr.68x_diordna.dtneveu",       //   4
                "porp.68x",                     //   5
                "cr.68x_MVtt.dtneveu",          //   6
                "cr.68x_MVtt.tini",             //   7
                "68x_MVtt.batsf",               //   8
                "68xobv.batsf",                 //   9
                "cr.68xobv.tini",               //  10
                "cr.68xobv.dtneveu",            //  11
                "ydna.batsf",                   //  12
                "cr.ydna.dtneveu",              //  13
                "xon.batsf",                    //  14
                "cr.xon.tini",                  //  15
                "cr.xon.dtneveu",               //  16
        };   // files to search
        // Unlike checkBuildProps, this loop does not stop at a match: every path is tested, and a
        // later match sets the same label and code again.
        for (int i = 0; i < arrFiles.length; i++) {
            // Each entry is passed through StringCodec.reverse before it is used as a path.
            String phrase = StringCodec.reverse(arrFiles[i]);
            File file = new File(phrase);
            if (file.exists()) {
                errorCode.setTextAndCode("Build_file", fileCode);
            }
        }

        return errorCode;
    }

    /**
     * Check which installer installed this app
     *
     * @param context android context
     * @return Build_installer code when the installer differs from the expected one
     */
    private ValueHolder checkInstaller(Context context) {
        ValueHolder errorCode = new ValueHolder();
        // The installer name may be null when none is recorded. It is then replaced by the text
        // null, so compareTo below cannot throw.
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (installerPackageName == null) {
            installerPackageName = "null";
        }

        // Any name other than the single expected literal, including the null replacement, sets
        // the installer code.
        if (installerPackageName.compareTo(StringCodec.reverse("gnidnev.diordna.moc")) != 0) {
            errorCode.setTextAndCode("Build_installer", installerCode);
        }
        return errorCode;
    }

    /**
     * Run the installer, build property and file checks
     *
     * @param context android context
     * @return code 0 when no check matched, otherwise the code of the matching check
     */
    public ValueHolder runChecks(Context context, boolean debug_option) {
        // Renumbers the ten codes consecutively on each call: productCode becomes 19793,
        // fingerprintCode 19794, and so on up to installerCode at 19802. The initial values above
        // hold only until the first call.
        int i = 19793;
        productCode = i++;
        fingerprintCode = i++;
        manufacturerCode = i++;
        modelCode = i++;
        hardwareCode = i++;
        boardCode = i++;
        brandCode = i++;
        deviceCode = i++;
        fileCode = i++;
        installerCode = i++;

        ValueHolder errcode = new ValueHolder();

        // With debug_option true the installer test is skipped, and the build and file tests still
        // run.
        if (!debug_option) {
            // 1. Installer
            errcode = checkInstaller(context);
            if (errcode.getCode() != 0)
                return errcode;
        }

        // BUILD values test
        errcode = checkBuildProps();
        if (errcode.getCode() != 0) {
            return errcode;
        }

        // file test
        errcode = checkSuspiciousFiles();
        if (errcode.getCode() != 0) {
            return errcode;
        }

        // Reached only when the file test matched nothing, so this is the file check's empty
        // result.
        return errcode;     // errcode.code=0 here
    }
}
