/*
 * Binds the activity_chat_new layout to typed view fields. The inflate and bind factories produce
 * the view tree, and bind checks the root's tag before constructing. The constructor then takes
 * the root plus nine id'd views out of one array returned by mapBindings. The layout declares no
 * variables, so the dirty flag set by invalidateAll is only cleared by executeBindings, and
 * hasPendingBindings reports whether that has happened.
 */
package com.midenix.pelrorel.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midenix.pelrorel.R;
import com.midenix.pelrorel.view.custome.ResizeLayout;

public class ActivityChatNewBinding extends ViewDataBinding {

    /**
     * Null because this layout pulls in no other bound layouts.
     */
    private static final IncludedLayouts includedLayouts = null;

    /**
     * Maps each view id to its slot in the array returned by mapBindings. Slot 0 is the root,
     * which is why the constructor asks for 10 slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.navigation, 1);
        sViewsWithIds.put(R.id.detail_nav_quit, 2);
        sViewsWithIds.put(R.id.nickname, 3);
        sViewsWithIds.put(R.id.more, 4);
        sViewsWithIds.put(R.id.chat_listview, 5);
        sViewsWithIds.put(R.id.bottom, 6);
        sViewsWithIds.put(R.id.light_bottom, 7);
        sViewsWithIds.put(R.id.gift_icon, 8);
        sViewsWithIds.put(R.id.light_dmx_q_answer_w, 9);
    }

    public final RelativeLayout bottom;
    public final ListView chatListview;
    public final ImageView detailNavQuit;
    public final ImageView giftIcon;
    public final RelativeLayout lightBottom;
    public final RelativeLayout lightDmxQAnswerW;
    public final ImageView more;
    public final RelativeLayout navigation;
    public final TextView nickname;
    public final ResizeLayout root;

    /**
     * A nonzero value means a rebind is pending. Only bit 0 is used, as the flag mapping at the
     * end shows.
     */
    private long dirtyFlags = -1;

    public ActivityChatNewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 10 = root + 9 mapped ids. The slots match the static table, e.g. chat_listview maps to
        // 5, so bindings[5] becomes chatListview.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, includedLayouts, sViewsWithIds);
        this.bottom = (RelativeLayout) bindings[6];
        this.chatListview = (ListView) bindings[5];
        this.detailNavQuit = (ImageView) bindings[2];
        this.giftIcon = (ImageView) bindings[8];
        this.lightBottom = (RelativeLayout) bindings[7];
        this.lightDmxQAnswerW = (RelativeLayout) bindings[9];
        this.more = (ImageView) bindings[4];
        this.navigation = (RelativeLayout) bindings[1];
        this.nickname = (TextView) bindings[3];
        this.root = (ResizeLayout) bindings[0];
        // Clears the layout tag after mapBindings has used it. setRootTag then attaches this
        // binding to the root so DataBindingUtil can find it from the view.
        this.root.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings.
        invalidateAll();
    }

    /**
     * Same lock as hasPendingBindings and executeBindings, so flag writes from any thread do not
     * race with the UI thread.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false because no variable id exists for this layout.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
            return false;
    }

    /**
     * Nothing is observed, so no field change ever causes a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * There are no expressions to evaluate; zeroing the flag is what makes hasPendingBindings
     * return false afterwards.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    public static ActivityChatNewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityChatNewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout id and returns the binding made for it, which is
        // cast to this class.
        return (ActivityChatNewBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.activity_chat_new, root, attachToRoot, bindingComponent);
    }
    public static ActivityChatNewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityChatNewBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, then relies on bind to check the tag.
        return bind(inflater.inflate(R.layout.activity_chat_new, null, false), bindingComponent);
    }
    public static ActivityChatNewBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityChatNewBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only this layout's root carries this exact tag. A view from any other layout, or one
        // with no tag, throws here instead of being cast wrongly.
        if (!"layout/activity_chat_new_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityChatNewBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
