// Stand-in for hongyangAndroid's TagFlowLayout (com.zhy:flowlayout-lib is not served): shows an adapter's
// tags in a FlowLayout; tapping a tag selects or deselects it (as the checked state of its frame) and then
// tells the listener.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;
    private final Set<Integer> selected = new HashSet<>();

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.layout = this;
        showTags();
    }

    /** The selected positions. */
    public Set<Integer> getSelectedList() {
        return new HashSet<>(selected);
    }

    void showTags() {
        removeAllViews();
        selected.clear();
        selected.addAll(adapter.preselected);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final TagView tagView = new TagView(getContext());
            View tag = tagView(adapter, i);
            tag.setDuplicateParentStateEnabled(true);
            tagView.setLayoutParams(tag.getLayoutParams() != null ? generateLayoutParams(tag.getLayoutParams())
                    : generateDefaultLayoutParams());
            tagView.addView(tag, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tagView.setChecked(selected.contains(i));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selected.remove(position)) {
                        selected.add(position);
                    }
                    tagView.setChecked(selected.contains(position));
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
    }

    private <T> View tagView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    /** The frame round each tag; its checked state shows through to the tag's state drawables. */
    private static final class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            return checked ? mergeDrawableStates(state, CHECKED_STATE) : state;
        }
    }
}
