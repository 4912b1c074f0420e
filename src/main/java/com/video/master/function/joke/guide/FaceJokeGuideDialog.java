/*
 * Shows a title-less, non-cancelable guide dialog for the face-joke feature. It closes either on
 * the OK button or on the first press of the back key, and sends a statistics event saying which
 * one closed it. When the view is created it reports whether the guide had been shown before, and
 * records that it has now been shown. showGuide adds the dialog through a transaction, and onStart
 * sets the window size.
 */
package com.video.master.function.joke.guide;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.cs.bd.utils.DrawUtils;
import com.video.master.R;
import com.video.master.function.joke.entity.FaceJokeHelper;
import com.video.master.statistics.StatisticsTools;
import com.video.master.utils.ContextUtils;

public class FaceJokeGuideDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    private View guideView;
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // hide dialog title.
        
        guideView = inflater.inflate(R.layout.fragment_face_joke_guide, container, false);
        guideView.findViewById(R.id.tv_ok).setOnClickListener(v->finishGuide(true));
        getDialog().setOnKeyListener(this);
        // With cancelable off, back and outside taps no longer dismiss the dialog by default, so
        // back can only close it through onKey, which logs the event first.
        setCancelable(false);
        return guideView;
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The key is consumed only on the first ACTION_DOWN of back; finishGuide always returns
        // true, so the whole expression is true exactly when the dialog was dismissed. Repeats and
        // ACTION_UP return false, and the non-cancelable dialog stays open for them.
        return keyCode == KeyEvent.KEYCODE_BACK
                       && event.getAction() == KeyEvent.ACTION_DOWN
                       && event.getRepeatCount() == 0
                       && finishGuide(false);
        
    }
    
    private boolean finishGuide(boolean actively) {
        if(actively){
            // The second field is "1" for the OK button and "2" for back; the third field "1" sets
            // this guide apart from MagicGuideDialog, which sends "2".
            StatisticsTools.uploadEventFields("c000_funny_guide_ok","1", "1");
        }else{
            StatisticsTools.uploadEventFields("c000_funny_guide_ok","2", "1");
        }
        // Allowing state loss keeps the dismissal from throwing when the activity has already
        // saved its state.
        dismissAllowingStateLoss();
        return true;
    }
    
    public static void showGuide(AppCompatActivity activity) {
        FaceJokeGuideDialog d = new FaceJokeGuideDialog();
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(d, "FaceJokeGuideDialog")
                .commitAllowingStateLoss();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The window becomes 323 by 480 dp, converted to pixels; this runs in onStart because the
        // dialog's window exists by then.
        ContextUtils.setDialogSize(this, DrawUtils.dip2px(323),
                DrawUtils.dip2px(480));
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // "2" reports a repeat showing and "1" the first showing; the shown flag is written only
        // on that first showing.
        if(FaceJokeHelper.isGuideShown()){
            StatisticsTools.uploadEventField("f000_funny_guide_show", "2");
        }else{
            StatisticsTools.uploadEventField("f000_funny_guide_show", "1");
            FaceJokeHelper.markGuideShown();
        }
    }
}
