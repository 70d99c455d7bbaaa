package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for jp.wasabeef.recyclerview.animators.FadeInRightAnimator from recyclerview-animators.
 * The served 1.x extends the RecyclerView 21 ItemAnimator and fails at run time on RecyclerView 27
 * (AbstractMethodError). This one is the support DefaultItemAnimator: removals, moves and changes are
 * unchanged, and an added item fades in (DefaultItemAnimator) while it slides in from a quarter of the
 * screen width to the right.
 */
public class FadeInRightAnimator extends DefaultItemAnimator {

    private final Map<View, Animator> slides = new HashMap<View, Animator>();

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean pending = super.animateAdd(holder);
        holder.itemView.setTranslationX(holder.itemView.getRootView().getWidth() * 0.25f);
        return pending;
    }

    @Override
    public void onAddStarting(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        Animator slide = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX(), 0f);
        slide.setDuration(getAddDuration());
        slides.put(view, slide);
        slide.start();
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder holder) {
        endSlide(holder.itemView);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        endSlide(holder.itemView);
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (View view : slides.keySet().toArray(new View[0])) {
            endSlide(view);
        }
        super.endAnimations();
    }

    private void endSlide(View view) {
        Animator slide = slides.remove(view);
        if (slide != null) {
            slide.cancel();
        }
        view.setTranslationX(0f);
    }
}
