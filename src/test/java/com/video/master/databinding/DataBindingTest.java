/*
 * Checks the app's generated data binding in three ways. A binding class inflates its layout into
 * the matching Impl class and registers itself on the root. Every layout the mapper knows inflates
 * with each of its view fields set. A handler set on a binding receives the clicks of its views.
 */
package com.video.master.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.video.master.R;
import com.video.master.function.home.callback.HomeClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    private LayoutInflater inflater;

    @Before
    public void inflateInAScreen() {
        // A fresh activity before each test supplies the context the layouts are inflated against.
        inflater = LayoutInflater.from(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
    }

    @Test
    public void aBindingInflatesItsLayoutIntoTheAppsBindingClass() {
        FragmentVideoEditClipBinding binding = FragmentVideoEditClipBinding.inflate(inflater);

        assertTrue(binding instanceof FragmentVideoEditClipBindingImpl);
        // getBinding on the root returns the binding tagged on it, which shows that inflate
        // registered itself.
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
    }

    @Test
    public void everyLayoutOfTheMapperBindsEachOfItsViews() throws Exception {
        com.video.master.DataBinderMapperImpl mapper = new com.video.master.DataBinderMapperImpl();
        int layouts = 0;
        for (Field layout : R.layout.class.getFields()) {
            String name = layout.getName();
            // getLayoutId gives 0 for a tag it does not know, so only layouts that have a binding
            // are checked.
            if (mapper.getLayoutId("layout/" + name + "_0") == 0) {
                continue;
            }
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout.getInt(null), null, false);
            StringBuilder type = new StringBuilder();
            // Turns the snake-case layout name into the class name, for example
            // fragment_video_edit_clip becomes FragmentVideoEditClip.
            for (String word : name.split("_")) {
                type.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            assertEquals(type + "BindingImpl", binding.getClass().getSimpleName());
            // The view fields are public on the binding's superclass. A null field would mean its
            // view was not found in the inflated layout.
            for (Field view : binding.getClass().getSuperclass().getFields()) {
                if (View.class.isAssignableFrom(view.getType())) {
                    assertNotNull(name + " " + view.getName(), view.get(binding));
                }
            }
            layouts++;
        }
        // Pins the number of binding layouts, so adding or removing one must update this count.
        assertEquals(52, layouts);
    }

    @Test
    public void boundClicksReachTheHandlerThatIsSet() {
        HomeCreateEditStyleLayoutBinding binding = HomeCreateEditStyleLayoutBinding.inflate(inflater);
        List<String> clicks = new ArrayList<>();
        // A dynamic proxy stands in for the handler and records the name of each interface method
        // called, in call order.
        binding.setHandler((HomeClickListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HomeClickListener.class}, (proxy, method, args) -> clicks.add(method.getName())));
        // Applies the handler to the views now rather than on a later frame, so the clicks below
        // reach it.
        binding.executePendingBindings();

        binding.editLayout.performClick();
        binding.favoriteLayout.performClick();
        binding.searchLayout.performClick();
        binding.downloadLayout.performClick();

        // The order shows that each view is wired to its own method.
        assertEquals(List.of("onEditClick", "onFavoriteClick", "onSearchClick", "onDownloadClick"), clicks);
    }
}
