package app.zoom;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import com.jsibbold.zoomage.ZoomageView;

/**
 * Animates the image matrix from a fixed start by adding fractions of the given translate and
 * scale deltas.
 */
public class ZoomAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final ZoomageView view;
    public final Matrix startMatrix;
    public final Matrix matrix;
    public final float[] values;
    public final float translateX;
    public final float translateY;
    public final float scaleX;
    public final float scaleY;

    public ZoomAnimationListener(ZoomageView view,
                         Matrix startMatrix,
                         float translateX,
                         float translateY,
                         float scaleX,
                         float scaleY) {
        this.view = view;
        this.startMatrix = startMatrix;
        this.translateX = translateX;
        this.translateY = translateY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        // The working matrix is reused on every frame so no matrix is allocated per update.
        this.matrix = new Matrix(view.getImageMatrix());
        this.values = new float[9];
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // Each frame restarts from the start matrix, so deltas are applied absolutely, not
        // accumulated. With translateX 100 and value 0.5 the result is start plus 50.
        matrix.set(startMatrix);
        matrix.getValues(values);
        values[Matrix.MTRANS_X] += translateX * value;
        values[Matrix.MTRANS_Y] += translateY * value;
        // Scale deltas are added to the scale entries, not multiplied, so the result is linear in
        // the animated value.
        values[Matrix.MSCALE_X] += scaleX * value;
        values[Matrix.MSCALE_Y] += scaleY * value;
        matrix.setValues(values);
        view.setImageMatrix(matrix);
    }
}
