// Stand-in for the animation engine's view, on AppCompatImageView: loads a composition into an AnimDrawable and plays or pauses it.
package com.oplus.anim;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class EffectiveAnimationView extends AppCompatImageView {
    public EffectiveAnimationView(Context context) {
        super(context);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the composition from a raw resource. */
    public void setAnimation(int rawRes) {
        setAnimation(getResources().openRawResource(rawRes), "raw:" + rawRes);
    }

    /**
     * Loads the composition from the stream, which is closed afterwards. A stream that cannot be
     * read or parsed leaves the current animation in place.
     */
    public void setAnimation(InputStream stream, String cacheKey) {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            Drawable old = getDrawable();
            if (old instanceof AnimDrawable) {
                ((AnimDrawable) old).stop();
            }
            setImageDrawable(AnimDrawable.fromJson(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            // An unreadable composition leaves the current one showing.
        }
    }

    public void playAnimation() {
        if (getDrawable() instanceof AnimDrawable) {
            ((AnimDrawable) getDrawable()).start();
        }
    }

    public void pauseAnimation() {
        if (getDrawable() instanceof AnimDrawable) {
            ((AnimDrawable) getDrawable()).pause();
        }
    }

    public void setMinProgress(float progress) {
        if (getDrawable() instanceof AnimDrawable) {
            ((AnimDrawable) getDrawable()).setMinProgress(progress);
        }
    }

    public void setMaxProgress(float progress) {
        if (getDrawable() instanceof AnimDrawable) {
            ((AnimDrawable) getDrawable()).setMaxProgress(progress);
        }
    }
}
