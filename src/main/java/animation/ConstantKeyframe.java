/*
 * Animation that holds one fixed value and yields whatever its value callback returns for it;
 * progress is stored but selects no keyframe.
 */
package animation;

import java.util.Collections;

import value.Keyframe;
import value.LottieValueCallback;

public class ConstantKeyframe<K, A> extends BaseKeyframeAnimation<K, A> {
   private final A value;

   public ConstantKeyframe(LottieValueCallback<A> valueCallback) {
      this(valueCallback, null);
   }

   public ConstantKeyframe(LottieValueCallback<A> valueCallback, A value) {
      // The keyframe list is empty, so every value comes from the callback.
      super(Collections.<Keyframe<K>>emptyList());
      this.setValueCallback(valueCallback);
      this.value = value;
   }

   @Override
   float getEndProgress() {
      return 1.0F;
   }

   @Override
   public A getValue() {
      LottieValueCallback<A> valueCallback = this.valueCallback;
      A value = this.value;
      // The stored value is passed as both start and end, with frame times 0. The current progress
      // is passed for all three progress arguments.
      return valueCallback.getValueInternal(0.0F, 0.0F, value, value, this.getProgress(), this.getProgress(), this.getProgress());
   }

   @Override
   A getValueAt(Keyframe<K> keyframe, float keyframeProgress) {
      return this.getValue();
   }

   @Override
   public void notifyListeners() {
      // Listeners are notified only when a callback is set.
      if(this.valueCallback != null) {
         super.notifyListeners();
      }

   }

   @Override
   public void setProgress(float progress) {
      // Only stores the progress, without calling super.
      this.progress = progress;
   }
}
