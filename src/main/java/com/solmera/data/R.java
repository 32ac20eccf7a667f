package com.solmera.data;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int staticSplashScreenBackgroundColor = 2130903066;

        private color() {
        }
    }

    public static final class id {
        public static final int unitySurfaceView = 2131099914;

        private id() {
        }
    }

    public static final class string {
        public static final int FreeformWindowOrientation_landscape = 2131361799;
        public static final int FreeformWindowOrientation_portrait = 2131361800;
        public static final int FreeformWindowSize_maximize = 2131361801;
        public static final int FreeformWindowSize_phone = 2131361802;
        public static final int FreeformWindowSize_tablet = 2131361803;
        public static final int app_name = 2131361822;
        public static final int game_view_content_description = 2131361850;

        private string() {
        }
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131427330;
        public static final int UnityThemeSelector = 2131427349;
        public static final int UnityThemeSelector_Translucent = 2131427350;

        private style() {
        }
    }

}
