package com.midenix.pelrorel.foundation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyup.model.response.BaseResponse;
import com.midenix.pelrorel.basemvp.IBaseView;
import com.midenix.pelrorel.basemvp.MvpBaseActivity;
import com.midenix.pelrorel.basemvp.MvpBaseFragment;
import com.midenix.pelrorel.basemvp.MvpBasePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The screens' presenters exist with their view attached before the screen's own code, and drop replies once it is gone. */
@RunWith(RobolectricTestRunner.class)
public class MvpBaseTest {

    interface ProbeView extends IBaseView {
    }

    static class ProbePresenter extends MvpBasePresenter<ProbeView> {
    }

    public static class ProbeFragment extends MvpBaseFragment<ProbePresenter> implements ProbeView {
        ProbeView viewSeenInCreateView;

        @Override
        protected ProbePresenter createPresenter() {
            return new ProbePresenter();
        }

        // like OneDetailFragment: no super call
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            viewSeenInCreateView = mPresenter.getView();
            return new View(inflater.getContext());
        }
    }

    public static class ProbeActivity extends MvpBaseActivity<ProbePresenter> implements ProbeView {
        ProbeView viewSeenInCreate;

        @Override
        protected ProbePresenter createPresenter() {
            return new ProbePresenter();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            viewSeenInCreate = mBasePresenter.getView();
        }
    }

    @Test
    public void fragmentPresenterIsReadyInOnCreateViewAndDropsRepliesAfterDestroy() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ProbeFragment fragment = new ProbeFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "probe").commitNow();

        assertSame(fragment, fragment.viewSeenInCreateView);
        ProbePresenter presenter = fragment.getPresenter();
        assertFalse(presenter.onSuccess("/v1/any.dx", new BaseResponse()));

        controller.destroy();
        assertNull(presenter.getView());
        assertTrue(presenter.onSuccess("/v1/any.dx", new BaseResponse()));
        assertTrue(presenter.onFailure("/v1/any.dx", null));
    }

    @Test
    public void activityPresenterIsReadyInOnCreate() {
        ActivityController<ProbeActivity> controller = Robolectric.buildActivity(ProbeActivity.class).setup();
        ProbeActivity activity = controller.get();
        assertSame(activity, activity.viewSeenInCreate);
        controller.destroy();
        assertNull(activity.getPresenter().getView());
    }
}
