package app.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Shrinks then blurs a bitmap with RenderScript.
 */
public final class BlurHelper {
    /**
     * Borra a imagem do bitmap especificado.
     * @param context contexto necessário para acessar o algoritmo
     * @param bitmap imagem que será borrada
     * @return bitmap com a imagem borrada, ou null se a imagem reduzida ficar sem largura ou altura
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // a imagem é reduzida antes de ser borrada
        final float SCALE_FACTOR = 0.4F;

        // Example: a 1000x500 bitmap is shrunk to 400x200. Shrinking makes the blur cheaper and
        // stronger relative to the image.
        int targetWidth = Math.round(bitmap.getWidth() * SCALE_FACTOR);
        int targetHeight = Math.round(bitmap.getHeight() * SCALE_FACTOR);
        // A side below 2 px rounds to 0 (e.g. 1 * 0.4 = 0.4 becomes 0), and createScaledBitmap
        // rejects zero sizes.
        if (targetWidth != 0 && targetHeight != 0) {
            Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
            Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

            RenderScript rs = RenderScript.create(context, RenderScript.ContextType.NORMAL, RenderScript.CREATE_FLAG_LOW_LATENCY);
            // U8_4 is four 8-bit channels per pixel, matching ARGB_8888 bitmaps.
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

            // a intensidade do efeito de borrar é escalada em conformidade com a densidade da tela
            final float DENSIDADE_BASE = 12;
            // Example: density 2.0 gives 24. Density 3.0 gives 36, which is clamped below.
            final float BLUR_RADIUS = DENSIDADE_BASE * context.getResources().getDisplayMetrics().density;

            // porém não pode exceder o máximo especificado nas bibliotecas
            final float BLUR_RADIUS_LIMIT = 25F;
            // ScriptIntrinsicBlur only accepts radii in (0, 25].
            theIntrinsic.setRadius(BLUR_RADIUS > BLUR_RADIUS_LIMIT ? BLUR_RADIUS_LIMIT : BLUR_RADIUS);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            // The blurred pixels live in the allocation until copied back into the bitmap.
            tmpOut.copyTo(outputBitmap);
            tmpIn.destroy();
            tmpOut.destroy();
            theIntrinsic.destroy();
            rs.destroy();
            return outputBitmap;
        }
        return null;
    }
}
