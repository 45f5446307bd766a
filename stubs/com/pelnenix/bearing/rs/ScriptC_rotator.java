// Stand-in for com.pelnenix.bearing.rs.ScriptC_rotator, the class the RenderScript compiler generates from the
// app's rotator script (the script is not in the sources). Its kernels run in plain Java: each output pixel
// (x, y) of a W x H source (inWidth x inHeight, read from inImage) is read from the source as follows.
// The kernel names are the script's; BitmapTransformer pairs them with the image's clockwise rotation like this:
//   forEach_rotate_270_clockwise (used for 90):  out(x, y) = in(y, H - 1 - x)      90 degrees clockwise
//   forEach_rotate_180           (used for 180): out(x, y) = in(W - 1 - x, H - 1 - y)
//   forEach_rotate_90_clockwise  (used for 270): out(x, y) = in(W - 1 - y, x)      270 degrees clockwise
// so the result matches BitmapTransformer's own fallback, Matrix.postRotate(rotation).
package com.pelnenix.bearing.rs;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

public class ScriptC_rotator {
    private int inWidth;
    private int inHeight;
    private Allocation inImage;

    public ScriptC_rotator(RenderScript rs) {
    }

    public void set_inWidth(int inWidth) {
        this.inWidth = inWidth;
    }

    public void set_inHeight(int inHeight) {
        this.inHeight = inHeight;
    }

    public void set_inImage(Allocation inImage) {
        this.inImage = inImage;
    }

    public void forEach_rotate_270_clockwise(Allocation ain, Allocation aout) {
        forEach(aout, 0);
    }

    public void forEach_rotate_180(Allocation ain, Allocation aout) {
        forEach(aout, 1);
    }

    public void forEach_rotate_90_clockwise(Allocation ain, Allocation aout) {
        forEach(aout, 2);
    }

    private void forEach(Allocation aout, int kernel) {
        boolean quarterTurn = kernel != 1;
        int outWidth = quarterTurn ? inHeight : inWidth;
        int outHeight = quarterTurn ? inWidth : inHeight;
        int[] in = new int[inWidth * inHeight];
        inImage.copyTo(in);
        int[] out = new int[outWidth * outHeight];
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                int inX;
                int inY;
                if (kernel == 0) {
                    inX = y;
                    inY = inHeight - 1 - x;
                } else if (kernel == 1) {
                    inX = inWidth - 1 - x;
                    inY = inHeight - 1 - y;
                } else {
                    inX = inWidth - 1 - y;
                    inY = x;
                }
                out[y * outWidth + x] = in[inY * inWidth + inX];
            }
        }
        aout.copyFrom(out);
    }
}
