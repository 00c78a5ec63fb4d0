package com.ue.projects.framework.ueviews;

public final class R {
    private R() {}

    public static final class attr {
        public static final int allCaps = 0x7f040035;
        public static final int borderType = 0x7f04008c;
        public static final int gif_button = 0x7f040257;
        public static final int gif_progress = 0x7f040258;
        public static final int gif_webview_background = 0x7f040259;
        public static final int otherScaleType = 0x7f0403ed;
        public static final int shape_color = 0x7f040485;
        public static final int shape_form = 0x7f040486;
        public static final int shape_separation_size = 0x7f040487;
        public static final int shape_size = 0x7f040488;
        public static final int triangle_size = 0x7f0405ab;
        public static final int triangles_color = 0x7f0405ac;
        public static final int typeFont = 0x7f0405b2;

        private attr() {}
    }

    public static final class color {
        public static final int DEFAULT_COLOR_MATERIAL = 0x7f060000;

        private color() {}
    }

    public static final class dimen {
        public static final int fab_elevation_lollipop = 0x7f070125;
        public static final int fab_shadow_size = 0x7f070126;
        public static final int fab_size_mini = 0x7f070127;
        public static final int fab_size_normal = 0x7f070128;

        private dimen() {}
    }

    public static final class drawable {
        public static final int fab_shadow = 0x7f08016e;
        public static final int fab_shadow_mini = 0x7f08016f;
        public static final int ic_gif = 0x7f0801bf;

        private drawable() {}
    }

    public static final class id {
        public static final int CIRCLES = 0x7f0a0003;
        public static final int COMPLETE_TRIANGLE = 0x7f0a0004;
        public static final int CROP_CENTRE = 0x7f0a0005;
        public static final int CROP_TOP = 0x7f0a0006;
        public static final int DIAMONS = 0x7f0a0008;
        public static final int MEDIUM_TRIANGLE = 0x7f0a000b;
        public static final int NONE = 0x7f0a000d;
        public static final int SQUARES = 0x7f0a0013;

        private id() {}
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a TextViewCustomFont.
         */
        public static final int[] TextViewCustomFont = {
                0x7f040035, 0x7f0405b2
        };
        public static final int TextViewCustomFont_allCaps = 0;
        public static final int TextViewCustomFont_typeFont = 1;
        /**
         * Attributes that can be used with a UE169MeasuredImageView.
         */
        public static final int[] UE169MeasuredImageView = {
                0x7f0403ed
        };
        public static final int UE169MeasuredImageView_otherScaleType = 0;
        /**
         * Attributes that can be used with a UEGifView.
         */
        public static final int[] UEGifView = {
                0x7f040257, 0x7f040258, 0x7f040259
        };
        public static final int UEGifView_gif_button = 0;
        public static final int UEGifView_gif_progress = 1;
        public static final int UEGifView_gif_webview_background = 2;
        /**
         * Attributes that can be used with a UETrianglesShapeView.
         */
        public static final int[] UETrianglesShapeView = {
                0x7f04008c, 0x7f0405ab, 0x7f0405ac
        };
        public static final int UETrianglesShapeView_borderType = 0;
        public static final int UETrianglesShapeView_triangle_size = 1;
        public static final int UETrianglesShapeView_triangles_color = 2;
        /**
         * Attributes that can be used with a UEUnderlineView.
         */
        public static final int[] UEUnderlineView = {
                0x7f040485, 0x7f040486, 0x7f040487,
                0x7f040488
        };
        public static final int UEUnderlineView_shape_color = 0;
        public static final int UEUnderlineView_shape_form = 1;
        public static final int UEUnderlineView_shape_separation_size = 2;
        public static final int UEUnderlineView_shape_size = 3;

        private styleable() {}
    }
}
