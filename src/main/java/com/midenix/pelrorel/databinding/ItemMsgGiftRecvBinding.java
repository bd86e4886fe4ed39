/*
 * Binds the item_msg_gift_recv row layout to typed fields for its six id'd views. The inflate and
 * bind factories create or take the view tree, check the root's tag, and the constructor reads
 * each view from its slot in the mapBindings array. With no variables or observed fields,
 * executeBindings only clears the dirty flag that invalidateAll sets, so hasPendingBindings is
 * true until that first pass runs.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midenix.pelrorel.R;

public class ItemMsgGiftRecvBinding extends ViewDataBinding {

    /**
     * Null because the row includes no other bound layouts.
     */
    private static final IncludedLayouts includedLayouts = null;

    /**
     * View id to slot index. Slot 0 is reserved for the root, so the ids run from 1 to 6.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.chat_list_item_time, 1);
        sViewsWithIds.put(R.id.chat_list_item_image_layout, 2);
        sViewsWithIds.put(R.id.chat_list_item_image, 3);
        sViewsWithIds.put(R.id.chat_img, 4);
        sViewsWithIds.put(R.id.chat_name, 5);
        sViewsWithIds.put(R.id.chat_point, 6);
    }

    public final ImageView chatImg;
    public final ImageView chatListItemImage;
    public final RelativeLayout chatListItemImageLayout;
    public final TextView chatListItemTime;
    public final TextView chatName;
    public final TextView chatPoint;
    /**
     * Kept private, unlike the other views; callers reach the root through getRoot().
     */
    private final RelativeLayout rootLayout;

    /**
     * A nonzero value means a rebind is pending; only bit 0 is defined.
     */
    private long dirtyFlags = -1;

    public ItemMsgGiftRecvBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 7 slots = root + 6 ids, e.g. chat_point maps to 6 and ends up in chatPoint.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includedLayouts, sViewsWithIds);
        this.chatImg = (ImageView) bindings[4];
        this.chatListItemImage = (ImageView) bindings[3];
        this.chatListItemImageLayout = (RelativeLayout) bindings[2];
        this.chatListItemTime = (TextView) bindings[1];
        this.chatName = (TextView) bindings[5];
        this.chatPoint = (TextView) bindings[6];
        this.rootLayout = (RelativeLayout) bindings[0];
        // The layout tag has been read by mapBindings, so it is cleared before the root is tagged
        // with this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Locked so a write from any thread cannot interleave with executeBindings clearing the flag.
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
     * This layout defines no variables, so every id is reported as unknown.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * There is nothing to write to the views; this only clears the pending flag.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    public static ItemMsgGiftRecvBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ItemMsgGiftRecvBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ItemMsgGiftRecvBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.item_msg_gift_recv, root, attachToRoot, bindingComponent);
    }
    public static ItemMsgGiftRecvBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ItemMsgGiftRecvBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, then hands the view to bind for the tag check.
        return bind(inflater.inflate(R.layout.item_msg_gift_recv, null, false), bindingComponent);
    }
    public static ItemMsgGiftRecvBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ItemMsgGiftRecvBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root from a different layout fails this check with a RuntimeException that includes
        // the actual tag.
        if (!"layout/item_msg_gift_recv_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemMsgGiftRecvBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
