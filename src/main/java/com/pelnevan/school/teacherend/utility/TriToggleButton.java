/*
 * A button that cycles through three marks, 0 shown as "P" on green, 1 as "A" on red and 2 as "L"
 * on yellow, advancing one step on each click. The index in _state drives both the text and
 * background set by setButton and the custom drawable state added in onCreateDrawableState, and
 * callers read the current mark through getState.
 */
package com.pelnevan.school.teacherend.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelnevan.school.teacherend.R;

public class TriToggleButton extends Button {
    /**
     * Current mark index; clicks keep it in 0 to 2, but setButton stores any value it is given.
     */
    int _state = 0;

    private final static int[] STATE_ONE_SET = {R.attr.present};
    private final static int[] STATE_TWO_SET = {R.attr.absent};
    private final static int[] STATE_THREE_SET = {R.attr.leave};

    public TriToggleButton(Context context) {
        super(context);
        _state = 0;
        setText("P");
        setBackgroundResource(R.drawable.green_button);
    }

    public TriToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _state = 0;
        setText("P");
        setBackgroundResource(R.drawable.green_button);
    }

    public TriToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _state = 0;
        setText("P");
        setBackgroundResource(R.drawable.green_button);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks the parent for spare slots so the one custom attribute can be merged into the
        // returned array; a _state outside 0 to 2 adds no custom state.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
        if (_state == 0) {
            mergeDrawableStates(drawableState, STATE_ONE_SET);
        } else if (_state == 1) {
            mergeDrawableStates(drawableState, STATE_TWO_SET);
        } else if (_state == 2) {
            mergeDrawableStates(drawableState, STATE_THREE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // Advances before calling super so click listeners that read getState already see the new
        // mark.
        nextState();
        return super.performClick();
    }

    public void nextState() {
        // Wraps after the last mark, e.g. 2 becomes 3, which is reset to 0.
        _state++;
        if (_state > 2) {
            _state = 0;
        }
        setButton(_state);
    }

    public int getState() {
        return _state;
    }

    public void setButton(int state) {
        _state = state;
        switch (state) {
            case 0:
                TriToggleButton.this.setText("P");
                TriToggleButton.this.setBackgroundResource(R.drawable.green_button);
                break;
            case 1:
                TriToggleButton.this.setText("A");
                TriToggleButton.this.setBackgroundResource(R.drawable.red_button);
                break;
            case 2:
                TriToggleButton.this.setText("L");
                TriToggleButton.this.setBackgroundResource(R.drawable.yellow_button);
                break;
            default:
                // Any other index shows N/A and leaves the previous background in place.
                TriToggleButton.this.setText("N/A");
                break;
        }
    }
}
