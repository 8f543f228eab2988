package privoza.tips.epicktips;

/**
 * Wrapper class for AndroidManifest.xml resources.  This mirrors the nested class structure of
 * {@code R.java}.
 */
public final class Manifest {
    /**
     * The constant must equal the C2D_MESSAGE permission name declared in AndroidManifest.xml.
     */
    public static final class permission {
        /**
         * Permission necessary to receive GCM messages.
         */
        public static final String C2D_MESSAGE = "privoza.tips.epicktips.permission.C2D_MESSAGE";
    }
}
