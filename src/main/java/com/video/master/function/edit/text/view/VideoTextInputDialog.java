/*
 * A full-screen dialog for editing one piece of text, which reports the result to a
 * TextInputListener. The constructor stores the listener, the initial text and optional line and
 * length limits. onCreateView inflates the layout, selects the initial text, shows the soft
 * keyboard after the first layout pass, and wires the close and confirm buttons to the listener.
 * When maxLines is positive, a text watcher records the text and cursor before each change and
 * restores them if the edit goes over the limit. onActivityCreated runs after onCreateView and
 * makes the window transparent and match-parent.
 */
package com.video.master.function.edit.text.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.video.master.R;
import com.video.master.databinding.VideoEditTextInputNewBinding;

public class VideoTextInputDialog extends DialogFragment {
    private VideoEditTextInputNewBinding binding;
    private EditText editText;
    private View confirmImage;
    private View closeImage;
    private String initialText;
    /**
     * Snapshot of the text taken in beforeTextChanged; afterTextChanged puts it back when an edit
     * goes over maxLines.
     */
    private String lastText;
    /**
     * Cursor position captured together with lastText, so a reverted edit leaves the caret where
     * it was.
     */
    private int lastSelection;
    private TextInputListener listener;
    /**
     * -1 means no line limit; the watcher is only installed for values above 0.
     */
    private int maxLines = -1;
    /**
     * -1 means no length limit; any value of 0 or more installs a LengthFilter, so 0 would block
     * all typing.
     */
    private int maxLength = -1;

    /**
     * Used when the framework re-creates the fragment; listener and initialText stay null and the
     * limits stay -1, and onCreateView removes such a restored dialog before building any views.
     */
    public VideoTextInputDialog() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the transparent background and full-screen size apply to the
        // window that already holds the inflated layout.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A dialog restored from saved state removes itself and returns no view, because the
        // listener and text given to the constructor are not restored anywhere in this class.
        if (savedInstanceState != null && getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return null;
        }
        if (getDialog() != null) {
            // Window features have to be requested before the dialog gets its content view, which
            // happens after onCreateView returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getDialog().getWindow() != null) {
                View decorView = getDialog().getWindow().getDecorView();
                decorView.setPadding(0, 0, 0, 0);
            }
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.video_edit_text_input_new, container, false);
        editText = (EditText) binding.getRoot().findViewById(android.R.id.edit);
        confirmImage = binding.getRoot().findViewById(R.id.text_edit_confirm_img);
        closeImage = binding.getRoot().findViewById(R.id.text_edit_close_img);
        // setText(null) leaves the field empty, so the selection step below is skipped for a null
        // initial text.
        editText.setText(initialText);
        if (initialText != null) {
            editText.setSelection(initialText.length());
            // selectAll replaces the caret that was just placed at the end, so the first keystroke
            // overwrites the whole initial text.
            editText.selectAll();
        }
        // Returning true marks every drag event as handled, so nothing can be dropped into the
        // field.
        editText.setOnDragListener((v, event) -> true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        closeImage.setOnClickListener(v -> {
            // The dialog is dismissed before the listener is called, and the state-loss variant
            // lets the dismiss succeed even after the host has saved its state.
            dismissAllowingStateLoss();
            listener.cancel();
        });
        confirmImage.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            // The text is trimmed, but the line count is read from the untrimmed layout, so
            // trailing blank lines still count.
            listener.onTextConfirmed(editText.getText().toString().trim(), editText.getLineCount());
        });

        editText.requestFocus();
        editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call makes the keyboard request happen only
                // once, and only after the field has been laid out.
                editText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Posting defers showSoftInput until the current layout pass is over and the
                // focused field is attached, which it needs in order to open the keyboard.
                editText.post(() -> {
                    InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, 0);
                });
            }
        });
        if (maxLines > 0) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    lastText = s.toString();
                    // The selection is read before the change is applied, so it points into
                    // lastText and not into the edited text.
                    lastSelection = editText.getSelectionStart();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher detaches itself so that setText during a revert does not call it
                    // again, and it re-attaches at the end whether or not a revert took place.
                    editText.removeTextChangedListener(this);
                    // revert the edit when it exceeds the allowed line count
                    if (editText.getLineCount() > maxLines) {
                        // The filters are lifted while lastText is restored, so the length filter
                        // cannot cut it (a longer initialText is kept, see setFilters below).
                        InputFilter[] filters = editText.getFilters();
                        editText.setFilters(new InputFilter[0]);
                        editText.setText(lastText);
                        editText.setFilters(filters);
                        // Example: maxLines 2, text "ab\ncd" with the cursor at 5; pressing Enter
                        // makes 3 lines, so the text goes back to "ab\ncd" and the cursor to 5.
                        editText.setSelection(lastSelection);
                    }
                    editText.addTextChangedListener(this);
                }
            });
        }
        if (maxLength >= 0) {
            // setFilters replaces the field's whole filter array. It runs after the initial text
            // was set, so with a limit of 10 a 15-character initial text stays whole and only
            // later insertions are blocked.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        return binding.getRoot();
    }


    public VideoTextInputDialog(TextInputListener listener, String initialText) {
        this.listener = listener;
        this.initialText = initialText;
    }


    /**
     * Chains to the two-argument constructor and then sets a line limit; the length limit stays at
     * -1.
     */
    public VideoTextInputDialog(TextInputListener listener, String initialText, int maxLines) {
        this(listener, initialText);
        this.maxLines = maxLines;
    }

    public VideoTextInputDialog(TextInputListener listener, String initialText, int maxLines, int maxLength) {
        this(listener, initialText, maxLines);
        this.maxLength = maxLength;
    }


    /**
     * Callback contract: onTextConfirmed gets the trimmed text and its line count when confirm is
     * tapped, and cancel is called when close is tapped.
     */
    public interface TextInputListener {

        void onTextConfirmed(String text, int line);

        void cancel();
    }
}
