/*
 * Static helpers that add, show and hide fragments in a controller's FragmentManager. Each method
 * is synchronized on the class and commits with commitAllowingStateLoss. Each returns early when
 * the controller's activity is null or destroyed. The add helpers tag the fragment with its class
 * name and skip it when a fragment with that tag is already registered. switchToFragment and
 * addAndShowFragment also record the category of the target fragment in lastFragmentType.
 */
package com.video.master.base.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.video.master.R;
import com.video.master.function.edit.fragment.bottom.VideoEditToolFragment;
import com.video.master.function.edit.keytheme.EditThemeFragment;
import com.video.master.function.edit.music.fragment.VideoEditMusicFragment;

/**
 * Fragment工具类
 */
public class FragmentUtil {

    /**
     * Static, so it is shared by all controllers; it is updated only through
     * beginTrackedTransaction.
     */
    private static int lastFragmentType = 1;//上次打开的Fragment类型

    /**
     * Checks run in this order, so a subclass takes the first matching type. A
     * VideoEditToolFragment gives 2; any fragment outside the three checks gives 3.
     */
    private static int fragmentTypeOf(BaseFragment fragment) {
        if (fragment instanceof EditThemeFragment) {
            return 0;
        } else if (fragment instanceof VideoEditMusicFragment) {//音乐
            return 1;
        } else if (fragment instanceof VideoEditToolFragment) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * 记录目标Fragment类型并开启事务
     *
     * @param targetFragment 要切换的目标Fragment
     */
    private static FragmentTransaction beginTrackedTransaction(BaseFragmentController controller, BaseFragment targetFragment) {
        // The target's type is stored before any activity check. Switching to a
        // VideoEditMusicFragment, for example, sets lastFragmentType to 1.
        int targetType = fragmentTypeOf(targetFragment);
        int closeType = lastFragmentType;
        lastFragmentType = targetType;
        return controller.getFragmentManager().beginTransaction();
    }

    public static synchronized void hideFragment(BaseFragmentController controller, BaseFragment fragment) {
        FragmentTransaction transaction = controller.getFragmentManager().beginTransaction();
        // On early return the begun transaction is never committed.
        if (transaction == null || controller.activity == null || controller.activity.isDestroyed()) {
            return;
        }
        // Commits only if the fragment is visible, so hiding a hidden fragment creates no commit.
        if (!fragment.isHidden()) {
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public static synchronized void showFragment(BaseFragmentController controller, BaseFragment fragment, Bundle bundle) {
        FragmentTransaction transaction = controller.getFragmentManager().beginTransaction();
        if (transaction == null || controller.activity == null || controller.activity.isDestroyed()) {
            return;
        }
        // The show op is committed only for a hidden fragment.
        if (fragment.isHidden()) {
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        // onShow runs even when the fragment was already visible and nothing was committed.
        fragment.onShow(bundle);
    }

    public static synchronized void switchToFragment(BaseFragmentController controller, BaseFragment fragment, Bundle bundle) {
        // lastFragmentType changes here even if the activity check below returns early.
        FragmentTransaction transaction = beginTrackedTransaction(controller, fragment);

        if (controller.activity == null || controller.activity.isDestroyed()) {
            return;
        }

        if (fragment.isHidden()) {
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        // Called whether or not a show was committed.
        fragment.onShow(bundle);
    }

    public static synchronized void showWithoutTransaction(BaseFragmentController controller, BaseFragment fragment, Bundle bundle) {
        FragmentTransaction transaction = controller.getFragmentManager().beginTransaction();

        if (controller.activity == null || controller.activity.isDestroyed()) {
            return;
        }

        // Commits a show only when the fragment is hidden; onShow follows in either case.
        if (fragment.isHidden()) {
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        fragment.onShow(bundle);
    }

    /**
     * 打开Fragment
     */
    public static synchronized void addFragment(BaseFragmentController controller, BaseFragment fragment, Bundle bundle, int containerId, boolean addToBackStack) {
        FragmentTransaction transaction = controller.getFragmentManager().beginTransaction();
        if (transaction == null || controller.activity == null || controller.activity.isDestroyed()
                || fragment == null || fragment.isAdded()) {
            return;
        }

        // The class name is the tag, so only one fragment per class can be added this way. A
        // second instance of the same class is ignored while the first is registered.
        String tag = fragment.getClass().getName();
        if (controller.getFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }

        // Arguments are set only after every check passes, so a skipped fragment keeps its earlier
        // arguments.
        fragment.setArguments(bundle);

        transaction.add(containerId, fragment, tag);
        if (addToBackStack) {
            // The back-stack entry takes the same name as the tag.
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();

    }


    /**
     * 添加fragment到通用容器
     */
    public static synchronized void addToCommonContainer(
            BaseFragmentController controller, BaseFragment fragment, Bundle bundle, boolean addToBackStack) {
        FragmentTransaction transaction = controller.getFragmentManager().beginTransaction();

        if (transaction == null || controller.activity == null || controller.activity.isDestroyed()) {
            return;
        }
        // Arguments are set before the duplicate-tag check, so the fragment gets the bundle even
        // when the add is skipped.
        fragment.setArguments(bundle);

        String tag = fragment.getClass().getName();
        if (controller.getFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        // Always uses the shared common container instead of a caller-given one.
        transaction.add(R.id.common_activity_fragment_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();

    }

    /**
     * 添加并显示fragment
     */
    public static synchronized void addAndShowFragment(BaseFragmentController controller, BaseFragment fragment, Bundle bundle, int containerId, boolean addToBackStack) {
        // Records the target type before any check, as in switchToFragment.
        FragmentTransaction transaction = beginTrackedTransaction(controller, fragment);

        if (controller.activity == null || controller.activity.isDestroyed()
                || fragment == null || fragment.isAdded()) {
            return;
        }

        String tag = fragment.getClass().getName();
        if (controller.getFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }

        fragment.setArguments(bundle);
        transaction.add(containerId, fragment, tag);
        // A show op joins the add only when the fragment's hidden flag is set.
        if (fragment.isHidden()) {
            transaction.show(fragment);
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Add, optional show and back-stack entry commit as one transaction.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 打开Fragment
     */
    public static synchronized void addFragmentHidden(BaseFragmentController controller, BaseFragment fragment, Bundle bundle, int containerId, boolean addToBackStack) {
        FragmentTransaction transaction = controller.getFragmentManager().beginTransaction();
        if (controller.activity == null || controller.activity.isDestroyed()
                || fragment == null || fragment.isAdded()) {
            return;
        }

        // The same class-name tag and duplicate check as addFragment.
        String tag = fragment.getClass().getName();
        if (controller.getFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }

        // Arguments are set only after the checks pass.
        fragment.setArguments(bundle);
        transaction.add(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();

    }
}
