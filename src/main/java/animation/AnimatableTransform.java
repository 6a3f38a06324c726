/*
 * Builds a layer's 2D transform from keyframed anchor point, position, scale, rotation, skew, skew
 * axis and opacity animations. The constructor turns each property present in the transform data
 * into an animation. setProgress drives them all to one progress, and addUpdateListener and
 * addAnimationsToLayer hook them into the owning layer. getMatrix then folds their current values
 * into one Matrix. applyValueCallback lets callers override a property, creating a constant
 * animation when the data had none. Both matrix getters reset and return the same matrix field, so
 * a caller must copy the result before calling either getter again.
 */
package animation;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.oplus.anim.s_2;

import java.util.Collections;

import layer.AnimationLayer;
import model.AnimatableTransformData;
import value.Keyframe;
import value.LottieValueCallback;
import value.ScaleXY;

public class AnimatableTransform {
   private BaseKeyframeAnimation<PointF, PointF> anchorPoint;
   private BaseKeyframeAnimation<?, PointF> position;
   private BaseKeyframeAnimation<ScaleXY, ScaleXY> scale;
   private BaseKeyframeAnimation<Float, Float> rotation;
   private ListKeyframeAnimation skew;
   private ListKeyframeAnimation skewAxis;
   /**
    * Opacity is an integer animation, while start and end opacity are float animations; a value
    * callback creates any of them with a default of 100.
    */
   private BaseKeyframeAnimation<Integer, Integer> opacity;
   private BaseKeyframeAnimation<?, Float> startOpacity;
   private BaseKeyframeAnimation<?, Float> endOpacity;
   private final Matrix matrix = new Matrix();
   /**
    * Scratch array of nine values in Matrix.setValues order, a row-major 3x3. It is zeroed and
    * refilled for each of the three skew matrices.
    */
   private final float[] matrixValues;
   /**
    * rotationMatrix and skewRotationMatrix rotate into and out of the skew axis frame. skewMatrix
    * holds the shear, and after getMatrix it holds the shear times the rotation.
    */
   private final Matrix rotationMatrix;
   private final Matrix skewMatrix;
   private final Matrix skewRotationMatrix;

   /**
    * A property absent from the data leaves its field null. The getters, setProgress and
    * addUpdateListener skip null fields.
    */
   public AnimatableTransform(AnimatableTransformData transform) {
      if(transform.getAnchorPoint() == null) {
         this.anchorPoint = null;
      } else {
         this.anchorPoint = transform.getAnchorPoint().createAnimation();
      }

      if(transform.getPosition() == null) {
         this.position = null;
      } else {
         this.position = transform.getPosition().createAnimation();
      }

      if(transform.getScale() == null) {
         this.scale = null;
      } else {
         this.scale = transform.getScale().createAnimation();
      }

      if(transform.getRotation() == null) {
         this.rotation = null;
      } else {
         this.rotation = transform.getRotation().createAnimation();
      }

      if(transform.getSkew() == null) {
         this.skew = null;
      } else {
         // The skew animations are cast to ListKeyframeAnimation because getMatrix reads them
         // through getFloatValue.
         this.skew = (ListKeyframeAnimation)transform.getSkew().createAnimation();
      }

      // The skew matrices are allocated even without a skew, since a skew value callback may add
      // one later.
      this.rotationMatrix = new Matrix();
      this.skewMatrix = new Matrix();
      this.skewRotationMatrix = new Matrix();
      this.matrixValues = new float[9];

      if(transform.getSkewAxis() == null) {
         this.skewAxis = null;
      } else {
         this.skewAxis = (ListKeyframeAnimation)transform.getSkewAxis().createAnimation();
      }

      if(transform.getOpacity() != null) {
         this.opacity = transform.getOpacity().createAnimation();
      }

      if(transform.getStartOpacity() != null) {
         this.startOpacity = transform.getStartOpacity().createAnimation();
      } else {
         this.startOpacity = null;
      }

      if(transform.getEndOpacity() != null) {
         this.endOpacity = transform.getEndOpacity().createAnimation();
      } else {
         this.endOpacity = null;
      }
   }

   /**
    * Zeroes all nine slots so that the translation and perspective entries that getMatrix does not
    * assign are 0, not values left from the previous matrix.
    */
   private void clearMatrixValues() {
      for(int i = 0; i < 9; ++i) {
         this.matrixValues[i] = 0.0F;
      }

   }

   public void addAnimationsToLayer(AnimationLayer animationLayer) {
      animationLayer.addAnimation(this.opacity);
      animationLayer.addAnimation(this.startOpacity);
      animationLayer.addAnimation(this.endOpacity);
      animationLayer.addAnimation(this.anchorPoint);
      animationLayer.addAnimation(this.position);
      animationLayer.addAnimation(this.scale);
      animationLayer.addAnimation(this.rotation);
      animationLayer.addAnimation(this.skew);
      animationLayer.addAnimation(this.skewAxis);
   }

   /**
    * The same listener is registered on every non-null property, so a change in any of them
    * reaches it.
    */
   public void addUpdateListener(BaseKeyframeAnimation.AnimationListener listener) {
      if(this.opacity != null) {
         this.opacity.addUpdateListener(listener);
      }

      if(this.startOpacity != null) {
         this.startOpacity.addUpdateListener(listener);
      }

      if(this.endOpacity != null) {
         this.endOpacity.addUpdateListener(listener);
      }

      if(this.anchorPoint != null) {
         this.anchorPoint.addUpdateListener(listener);
      }

      if(this.position != null) {
         this.position.addUpdateListener(listener);
      }

      if(this.scale != null) {
         this.scale.addUpdateListener(listener);
      }

      if(this.rotation != null) {
         this.rotation.addUpdateListener(listener);
      }

      if(this.skew != null) {
         this.skew.addUpdateListener(listener);
      }

      if(this.skewAxis != null) {
         this.skewAxis.addUpdateListener(listener);
      }

   }

   /**
    * Routes the callback by comparing the property key by identity against s_2 constants. If the
    * matching animation is null, a ConstantKeyframe holding the callback and a neutral default
    * becomes the animation and true is returned. The defaults are a zero point, a default ScaleXY,
    * rotation 0 or opacity 100. If the animation exists, the callback is set on it instead. False
    * comes back only when no branch takes the key.
    */
   public <T> boolean applyValueCallback(T property, LottieValueCallback<T> callback) {
      if(property == s_2.f) {
         if(this.anchorPoint == null) {
            this.anchorPoint = new ConstantKeyframe<>((LottieValueCallback<PointF>)callback, new PointF());
            return true;
         }

         this.anchorPoint.setValueCallback((LottieValueCallback<PointF>)callback);
      } else if(property == s_2.g) {
         if(this.position == null) {
            this.position = new ConstantKeyframe<>((LottieValueCallback<PointF>)callback, new PointF());
            return true;
         }

         this.position.setValueCallback((LottieValueCallback<PointF>)callback);
      } else {
         // The separate x and y callbacks apply only when position is an ObserverRefreshable;
         // otherwise these keys fall through to the checks below.
         if(property == s_2.h && this.position instanceof ObserverRefreshable) {
            ((ObserverRefreshable)this.position).setXValueCallback((LottieValueCallback)callback);
            return true;
         }

         if(property == s_2.i && this.position instanceof ObserverRefreshable) {
            ((ObserverRefreshable)this.position).setYValueCallback((LottieValueCallback)callback);
            return true;
         }

         if(property == s_2.o) {
            if(this.scale == null) {
               this.scale = new ConstantKeyframe<>((LottieValueCallback<ScaleXY>)callback, new ScaleXY());
               return true;
            }

            this.scale.setValueCallback((LottieValueCallback<ScaleXY>)callback);
         } else if(property == s_2.p) {
            if(this.rotation == null) {
               this.rotation = new ConstantKeyframe<>((LottieValueCallback<Float>)callback, Float.valueOf(0.0F));
               return true;
            }

            this.rotation.setValueCallback((LottieValueCallback<Float>)callback);
         } else if(property == s_2.c) {
            if(this.opacity == null) {
               this.opacity = new ConstantKeyframe<>((LottieValueCallback<Integer>)callback, Integer.valueOf(100));
               return true;
            }

            this.opacity.setValueCallback((LottieValueCallback<Integer>)callback);
         } else if(property == s_2.C) {
            if(this.startOpacity == null) {
               this.startOpacity = new ConstantKeyframe<>((LottieValueCallback<Float>)callback, Float.valueOf(100.0F));
               return true;
            }

            this.startOpacity.setValueCallback((LottieValueCallback<Float>)callback);
         } else if(property == s_2.D) {
            if(this.endOpacity == null) {
               this.endOpacity = new ConstantKeyframe<>((LottieValueCallback<Float>)callback, Float.valueOf(100.0F));
               return true;
            }

            this.endOpacity.setValueCallback((LottieValueCallback<Float>)callback);
         } else if(property == s_2.q) {
            // Skew and skew axis get no constant form. A missing one becomes a list animation with
            // a single 0-degree keyframe, then receives the callback and true is returned.
            if(this.skew == null) {
               this.skew = new ListKeyframeAnimation(Collections.singletonList(new Keyframe<>(Float.valueOf(0.0F))));
            }

            this.skew.setValueCallback((LottieValueCallback)callback);
         } else {
            if(property != s_2.r) {
               return false;
            }

            if(this.skewAxis == null) {
               this.skewAxis = new ListKeyframeAnimation(Collections.singletonList(new Keyframe<>(Float.valueOf(0.0F))));
            }

            this.skewAxis.setValueCallback((LottieValueCallback)callback);
         }
      }

      return true;
   }

   /**
    * May be null when the data had no such property and no callback created one; the same holds
    * for the other opacity getters.
    */
   public BaseKeyframeAnimation<?, Float> getEndOpacity() {
      return this.endOpacity;
   }

   /**
    * Each step pre-multiplies, so points are transformed in the reverse of the code order: minus
    * anchor, then scale, skew and rotation, and finally plus position. For example, with anchor
    * (10, 0), scale 2 and position (100, 0), the point (10, 0) maps to (0, 0), stays there after
    * scaling and lands at (100, 0).
    */
   public Matrix getMatrix() {
      this.matrix.reset();
      if(this.position != null) {
         PointF positionValue = this.position.getValue();
         // A null position or a zero offset is skipped, which leaves that step as identity.
         if(positionValue != null && (positionValue.x != 0.0F || positionValue.y != 0.0F)) {
            this.matrix.preTranslate(positionValue.x, positionValue.y);
         }
      }

      if(this.rotation != null) {
         float rotationValue;
         // A ConstantKeyframe created by a value callback is read through getValue. Any other
         // rotation is read as a list animation's float value.
         if(this.rotation instanceof ConstantKeyframe) {
            rotationValue = this.rotation.getValue().floatValue();
         } else {
            rotationValue = ((ListKeyframeAnimation)this.rotation).getFloatValue();
         }

         if(rotationValue != 0.0F) {
            this.matrix.preRotate(rotationValue);
         }
      }

      if(this.skew != null) {
         float cos;
         // cos and sin are taken of 90 minus the skew axis angle. Without a skew axis they are 0
         // and 1, the same as an axis of 0 degrees.
         if(this.skewAxis == null) {
            cos = 0.0F;
         } else {
            cos = (float)Math.cos(Math.toRadians((double)(-this.skewAxis.getFloatValue() + 90.0F)));
         }

         float sin;
         if(this.skewAxis == null) {
            sin = 1.0F;
         } else {
            sin = (float)Math.sin(Math.toRadians((double)(-this.skewAxis.getFloatValue() + 90.0F)));
         }

         // Tangent of the skew angle in degrees. A 45-degree skew gives 1, so y gains one unit per
         // unit of x in the rotated frame.
         float tan = (float)Math.tan(Math.toRadians((double)this.skew.getFloatValue()));
         this.clearMatrixValues();
         this.matrixValues[0] = cos;
         this.matrixValues[1] = sin;
         this.matrixValues[3] = -sin;
         this.matrixValues[4] = cos;
         this.matrixValues[8] = 1.0F;
         this.rotationMatrix.setValues(this.matrixValues);
         this.clearMatrixValues();
         this.matrixValues[0] = 1.0F;
         this.matrixValues[3] = tan;
         this.matrixValues[4] = 1.0F;
         this.matrixValues[8] = 1.0F;
         this.skewMatrix.setValues(this.matrixValues);
         this.clearMatrixValues();
         this.matrixValues[0] = cos;
         this.matrixValues[1] = -sin;
         this.matrixValues[3] = sin;
         this.matrixValues[4] = cos;
         this.matrixValues[8] = 1.0F;
         this.skewRotationMatrix.setValues(this.matrixValues);
         // The result is skewRotation times skew times rotation, so a point is rotated into the
         // skew axis frame, sheared, and rotated back. rotationMatrix and skewRotationMatrix are
         // inverses of each other.
         this.skewMatrix.preConcat(this.rotationMatrix);
         this.skewRotationMatrix.preConcat(this.skewMatrix);
         this.matrix.preConcat(this.skewRotationMatrix);
      }

      if(this.scale != null) {
         ScaleXY scaleValue = this.scale.getValue();
         if(scaleValue.getScaleX() != 1.0F || scaleValue.getScaleY() != 1.0F) {
            this.matrix.preScale(scaleValue.getScaleX(), scaleValue.getScaleY());
         }
      }

      if(this.anchorPoint != null) {
         PointF anchor = this.anchorPoint.getValue();
         if(anchor != null && (anchor.x != 0.0F || anchor.y != 0.0F)) {
            // The anchor is subtracted last in code, which makes it the first offset applied to
            // points. That makes the anchor the origin for scale, skew and rotation.
            this.matrix.preTranslate(-anchor.x, -anchor.y);
         }
      }

      return this.matrix;
   }

   /**
    * Builds a partial transform from progress: progress 0 gives identity and 1 gives the full
    * position, scale and rotation. Skew and the anchor offset are left out. It reads the current
    * animation values, so setProgress must run first.
    */
   public Matrix getMatrixAtProgress(float progress) {
      PointF positionValue;
      if(this.position == null) {
         positionValue = null;
      } else {
         positionValue = this.position.getValue();
      }

      ScaleXY scaleValue;
      if(this.scale == null) {
         scaleValue = null;
      } else {
         scaleValue = this.scale.getValue();
      }

      this.matrix.reset();
      if(positionValue != null) {
         this.matrix.preTranslate(positionValue.x * progress, positionValue.y * progress);
      }

      if(scaleValue != null) {
         // Scale is raised to the power of progress, so it moves geometrically from 1. For
         // example, scale 4 at progress 0.5 gives 2.
         this.matrix.preScale((float)Math.pow((double)scaleValue.getScaleX(), (double)progress), (float)Math.pow((double)scaleValue.getScaleY(), (double)progress));
      }

      if(this.rotation != null) {
         float rotationValue = this.rotation.getValue().floatValue();
         PointF anchor;
         if(this.anchorPoint == null) {
            anchor = null;
         } else {
            anchor = this.anchorPoint.getValue();
         }

         float angle = rotationValue * progress;
         float pivotX;
         if(anchor == null) {
            pivotX = 0.0F;
         } else {
            pivotX = anchor.x;
         }

         float pivotY;
         if(anchor == null) {
            pivotY = 0.0F;
         } else {
            pivotY = anchor.y;
         }

         // The rotation angle is multiplied by progress and turns around the anchor point, or
         // around the origin when there is no anchor.
         this.matrix.preRotate(angle, pivotX, pivotY);
      }

      return this.matrix;
   }

   public BaseKeyframeAnimation<?, Integer> getOpacity() {
      return this.opacity;
   }

   public BaseKeyframeAnimation<?, Float> getStartOpacity() {
      return this.startOpacity;
   }

   /**
    * Moves every non-null animation to the same progress. getMatrix and the opacity values read
    * what is set here.
    */
   public void setProgress(float progress) {
      if(this.opacity != null) {
         this.opacity.setProgress(progress);
      }

      if(this.startOpacity != null) {
         this.startOpacity.setProgress(progress);
      }

      if(this.endOpacity != null) {
         this.endOpacity.setProgress(progress);
      }

      if(this.anchorPoint != null) {
         this.anchorPoint.setProgress(progress);
      }

      if(this.position != null) {
         this.position.setProgress(progress);
      }

      if(this.scale != null) {
         this.scale.setProgress(progress);
      }

      if(this.rotation != null) {
         this.rotation.setProgress(progress);
      }

      if(this.skew != null) {
         this.skew.setProgress(progress);
      }

      if(this.skewAxis != null) {
         this.skewAxis.setProgress(progress);
      }

   }
}
