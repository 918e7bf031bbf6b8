/*
 * Holds fixed integer ids for string resources, and styleable attribute arrays together with the
 * index of each attribute in its array.
 */
package unnamed;

/**
 * Resource ids used by this code.
 */
public final class ResourceIds {
    /**
     * IDs for string resources.
     */
    public static final class Strings {
        /**
         * Plain resource ids, passed as they are wherever a string resource id is expected.
         */
        public static final int app_name          = 2131165263;
        public static final int dialog_wait       = 2131165273;
        public static final int dialog_processing = 2131165344;
        public static final int unknow_version    = 2131165378;
        public static final int downloading_network_error    = 2131165345;
        public static final int error_sd_card_not_mounted    = 2131165347;
    }
    /**
     * IDs for styleable resources.
     */
    public static final class Styleable {
        /**
         * The RecyclerView_ constants below are positions in this array, not ids:
         * RecyclerView_spanCount = 3 selects the fourth entry.
         */
        public static final int[] RecyclerView              = {16842948, 16842993, 2130772271, 2130772272, 2130772273, 2130772274, 2130772275, 2130772276, 2130772277, 2130772278, 2130772279};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager  = 0x02;
        public static final int RecyclerView_reverseLayout  = 0x04;
        public static final int RecyclerView_spanCount      = 0x03;
        public static final int RecyclerView_stackFromEnd   = 0x05;

        /**
         * Same scheme: each TextViewOutline_ constant indexes this six-entry array, so outlineSize
         * = 0 is the first entry and shadowColor = 5 the last.
         */
        public static final int[] TextViewOutline              = {2130772339, 2130772340, 2130772341, 2130772342, 2130772343, 2130772344};
        public static final int TextViewOutline_outlineColor  = 0x01;
        public static final int TextViewOutline_outlineSize   = 0x00;
        public static final int TextViewOutline_shadowColor   = 0x05;
        public static final int TextViewOutline_shadowDx      = 0x04;
        public static final int TextViewOutline_shadowDy      = 0x03;
        public static final int TextViewOutline_shadowRadius  = 0x02;
    }

}
