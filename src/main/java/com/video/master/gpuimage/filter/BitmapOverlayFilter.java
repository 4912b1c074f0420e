package com.video.master.gpuimage.filter;

/**
 * Lays its bitmap over the video with a screen blend: light parts of the bitmap lighten the
 * video, black parts leave it as it is.
 */
public class BitmapOverlayFilter extends BitmapFilter {
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main() {\n" +
            "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    mediump vec4 whiteColor = vec4(1.0);\n" +
            "    gl_FragColor = whiteColor - ((whiteColor - overlay) * (whiteColor - base));\n" +
            "}";

    public BitmapOverlayFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
