/*
 * Base adapter that shows an optional header row at position 0, then the data rows, then one
 * load-more footer at the last position when hasMore() is true. getItemCount, getItemViewType and
 * onBindViewHolder all turn an adapter position into a data index by subtracting one when a header
 * holder is set. The footer is normally a MoreViewHolder around an inflated or supplied view;
 * after swipeCustomLoadMoreView it is whatever holder the subclass returns from
 * getCustomLoadMoreViewHolder. Each footer is bound with the state from checkLoadMoreState.
 * loadMore pulls a page from onLoadMore, appends it to the data list and reports HAS_MORE, NO_MORE
 * or ERROR.
 */
package com.midenix.pelrorel.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.flyup.common.utils.LogUtil;
import com.flyup.common.utils.UIUtils;
import com.midenix.pelrorel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView 适配器基类：支持头部、加载更多底部（VIEW_TYPES.CHANGED_FOOTER 时由子类重写
 * getCustomLoadMoreViewHolder 提供），以及网格布局的间距计算。
 *
 * @param <T>
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {

	public static int PAGE_SIZE = 30;

	protected final String TAG = getClass().getSimpleName();

	protected View customLoadMoreView = null;

	/**
	 * Raw list shared with the caller; insert, remove, clear and swapPositions take their own list
	 * argument, so they act on this list only when the caller passes the same one.
	 */
	private List data;
	protected RecyclerView mRecyclerView;

	/**
	 * The horizontal gap is split in half between neighbouring columns by integer division, so the
	 * default 11 gives 5 on each inner edge.
	 */
	int horizontalSpace = 11;
	int verticalSpace = 11;

	/**
	 * Read once in the constructor, so later span changes on the layout manager are not seen here;
	 * it is 1 for any layout manager that is not a grid, or when there is none.
	 */
	private final int spanCount;

	/**
	 * When non-null, adapter position 0 is the header and every data index is the adapter position
	 * minus one.
	 */
	BaseViewHolder headerHolder;

	/**
	 * Not set anywhere in this class; grid margins in onBindViewHolder are applied only when it is
	 * true.
	 */
	protected boolean isGridlayout;

	/**
	 * The RecyclerView should already have its layout manager attached, because the span count is
	 * read from it here.
	 */
	public BaseRecyclerViewAdapter(RecyclerView recyclerView, List<T> data) {
		mRecyclerView = recyclerView;
		this.data = data;

		RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

		spanCount = layoutManager instanceof GridLayoutManager
				? ((GridLayoutManager) layoutManager).getSpanCount()
				: layoutManager instanceof StaggeredGridLayoutManager
				? ((StaggeredGridLayoutManager) layoutManager).getSpanCount()
				: 1;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseViewHolder viewHolder;

		// Footers are hidden when there are no data rows, so an empty list shows no loading row.
		if (viewType == VIEW_TYPES.FOOTER) {
			viewHolder = getDefaultLoadMoreViewHolder(parent);
			if (getAdapterItemCount() == 0) {
				viewHolder.itemView.setVisibility(View.GONE);
			}
		} else if (viewType == VIEW_TYPES.HEADER) {
			// The same header holder instance is returned every time rather than being built from
			// parent.
			viewHolder = getHeaderHolder();
		} else if (viewType == VIEW_TYPES.CHANGED_FOOTER) {//自定义的刷新view footer
			viewHolder = getCustomLoadMoreViewHolder(parent);
			if (getAdapterItemCount() == 0) {
				viewHolder.itemView.setVisibility(View.GONE);
			}
		} else {
			// Click listeners are attached once, at creation. They read the holder's adapter
			// position when the click happens, so they still see the right row after the holder is
			// rebound.
			viewHolder = onCreateViewHolder(viewType, parent);
			final BaseViewHolder itemHolder = viewHolder;

			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// With a header set, the index passed on is the adapter position minus one (the
					// data index). Without a header it is the adapter position.
					int index = getHeaderHolder() == null ? itemHolder.getAdapterPosition() : itemHolder.getAdapterPosition() - 1;
					onItemClicked(view, index);
				}
			});
			viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					int index = getHeaderHolder() == null ? itemHolder.getAdapterPosition() : itemHolder.getAdapterPosition() - 1;
					return onItemLongClicked(view, index);
				}
			});
		}

		return viewHolder;
	}

    /**
     * Both hooks receive the data index, with the header already subtracted. By default the click
     * does nothing and the long click returns false, so the long click is not consumed.
     */
    protected void onItemClicked(View v, int position) {
        //do noting
    }

    protected boolean onItemLongClicked(View v, int position) {
        //do noting
        return false;
    }

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
    /* 计算margin */
		if (isGridlayout) {
			LogUtil.i(TAG, "calculateMargin >> " + position);
			// Margins are set only for multi-column layouts. Column 0 gets only a right half-gap
			// and the last column only a left one, so the outer edges stay flush. Example with
			// spanCount 3, default spacing and 6 data items: position 4 is column 1, a middle
			// column. Since 6 − 4 = 2 is less than 3, that row counts as the last row, so the
			// margins are 5 left, 5 right and 0 bottom.
			if(spanCount > 1){
				int lastColumn = spanCount - 1;
				int column = position % spanCount;
				boolean isLastRow = false;
				if(data != null){
					isLastRow = (data.size() - position) < spanCount ? true : false;
				}
				ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
				// Only margin-capable layout params are changed; any other kind leaves the view's
				// spacing as it was.
				if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
					// 最后一行不留底部间距
					if (column == 0) {
						if (!isLastRow) {
							marginLayoutParams.setMargins(0, 0, horizontalSpace / 2, verticalSpace);
						} else {
							marginLayoutParams.setMargins(0, 0, horizontalSpace / 2, 0);
						}
					} else if (column == lastColumn) {
						if (!isLastRow) {
							marginLayoutParams.setMargins(horizontalSpace / 2, 0, 0, verticalSpace);
						} else {
							marginLayoutParams.setMargins(horizontalSpace / 2, 0, 0, 0);
						}
					} else {
						if (!isLastRow) {
							marginLayoutParams.setMargins(horizontalSpace / 2, 0, horizontalSpace / 2, verticalSpace);
						} else {

							marginLayoutParams.setMargins(horizontalSpace / 2, 0, horizontalSpace / 2, 0);
						}
					}
					holder.itemView.setLayoutParams(marginLayoutParams);
				}
			}
		}
		int index = 0;

	/*bindData*/
		switch (getItemViewType(position)) {
			case VIEW_TYPES.HEADER:
				holder.bindData2View(null, position);
				break;

			case VIEW_TYPES.NORMAL:
				if (data != null) {
					index = getHeaderHolder() != null ? position - 1 : position;
					if (data.size() > index) {
						holder.bindData2View(data.get(index), position);
					} else {
						holder.bindData2View(null, position);
					}
				}
				break;

			case VIEW_TYPES.FOOTER:
				// Footers get the state of the whole list: ERROR only when it is null, otherwise
				// HAS_MORE or NO_MORE from hasMore().
				holder.bindData2View(checkLoadMoreState(getData()), position);
				break;

			case VIEW_TYPES.CHANGED_FOOTER:
				holder.bindData2View(checkLoadMoreState(getData()), position);
				break;

			default:
				if (data != null) {
					index = getHeaderHolder() != null ? position - 1 : position;
					if (data.size() > index) {
						holder.bindData2View(data.get(index), position);
					} else {
						holder.bindData2View(null, position);
					}
				}
				break;
		}
	}

	public void setHorizontalSpace(int horizontalSpace){
		this.horizontalSpace = horizontalSpace;
	}

	public void setVerticalSpace(int verticalSpace){
		this.verticalSpace = verticalSpace;
	}

	public BaseViewHolder getDefaultLoadMoreViewHolder(ViewGroup parent) {
		// The state is set here before the first bind, so a new footer never shows an unset state.
		MoreViewHolder moreViewHolder = new MoreViewHolder(this, getCustomLoadMoreView(parent));
		moreViewHolder.setState(checkLoadMoreState(getData()));
		return moreViewHolder;
	}

    //如果要自定义footer、在子类继承并重写这个
	public BaseViewHolder getCustomLoadMoreViewHolder(ViewGroup parent) {
		return null;
	}

	public void setCustomLoadMoreView(View customLoadMoreView) {
		this.customLoadMoreView = customLoadMoreView;
	}

	/**
	 * Once true, the last row reports CHANGED_FOOTER, so onCreateViewHolder asks
	 * getCustomLoadMoreViewHolder for the footer; nothing in this class sets it back to false.
	 */
	public boolean isLoadMoreChanged = false;

	/**
	 * Unlike setCustomLoadMoreView, this also switches the footer to its custom view type.
	 */
	public void swipeCustomLoadMoreView(View customLoadMoreView) {
		this.customLoadMoreView = customLoadMoreView;
		this.isLoadMoreChanged = true;
	}

	public View getCustomLoadMoreView(ViewGroup parent) {
		// A supplied view is returned as it is, so the same instance goes to every default footer
		// holder created after it is set.
		return customLoadMoreView == null ? UIUtils.inflate(R.layout.list_more_loading, parent) : customLoadMoreView;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer check comes first. Example: a header, 3 items and hasMore true give a count
		// of 5; position 4 is the footer, 0 is the header and 1 to 3 are normal rows.
		return position == (getItemCount() - 1) && hasMore() ? (isLoadMoreChanged ? VIEW_TYPES.CHANGED_FOOTER : VIEW_TYPES.FOOTER) : (position == 0 && getHeaderHolder() != null ? VIEW_TYPES.HEADER : VIEW_TYPES.NORMAL);
	}

	public void setHeaderHolder(BaseViewHolder header) {
		headerHolder = header;
	}

	public BaseViewHolder getHeaderHolder() {
		return headerHolder;
	}

	abstract protected BaseViewHolder onCreateViewHolder(int viewType, ViewGroup parent);

	/**
	 * The default false means there is no footer row and checkLoadMoreState yields NO_MORE;
	 * subclasses override this to add the footer.
	 */
	protected boolean hasMore() {
		return false;
	}

	@Override
	public int getItemCount() {
		int headerCount = getHeaderHolder() != null ? 1 : 0;
		int footerCount = hasMore() ? 1 : 0;
		return headerCount + footerCount + getAdapterItemCount();
	}

	public int getAdapterItemCount() {
		return getData() != null ? getData().size() : 0;
	}

	public class VIEW_TYPES {
		public static final int NORMAL = 0;
		public static final int HEADER = 1;
		public static final int FOOTER = 2;
		public static final int CHANGED_FOOTER = 3;
		public static final int count = 4;

		protected VIEW_TYPES() {
		}
	}

	public void toggleSelection(int pos) {
		notifyItemChanged(pos);
	}

	public void clearSelection(int pos) {
		notifyItemChanged(pos);
	}

	public void setSelected(int pos) {
		notifyItemChanged(pos);
	}

	/**
	 * from and to are adapter positions, shifted down by one when there is a header. No notify
	 * call is made here.
	 */
	public void swapPositions(List<T> data, int from, int to) {
		if (getHeaderHolder() != null) {
			from = from - 1;
			to = to - 1;
		}
		Collections.swap(data, from, to);
	}

	/**
	 * pos is a data index here and is turned into an adapter position only for the notification.
	 * swapPositions and remove convert in the opposite direction.
	 */
	public void insert(List<T> data, T item, int pos) {
		data.add(pos, item);
		pos = getHeaderHolder() != null ? pos + 1 : pos;
		notifyItemInserted(pos);
	}

	/**
	 * pos is an adapter position: the list index drops by one when there is a header, while the
	 * notification uses pos as given. An empty list makes this a no-op.
	 */
	public void remove(List<T> data, int pos) {
		if (data.size() > 0) {
			data.remove(getHeaderHolder() != null ? pos - 1 : pos);
			notifyItemRemoved(pos);
		}
	}

	/**
	 * The removed range starts at 1 when there is a header, since adapter row 0 is the header.
	 */
	public void clear(List<?> datas) {
		if (datas != null) {
			// Size is read before clearing because it is the count of removed rows. They start
			// after the header row when one is set.
			int size = datas.size();
			datas.clear();
			notifyItemRangeRemoved(getHeaderHolder() != null ? 1 : 0, size);
		}
	}

	/**
	 * 加载更多：追加加载的数据到现有数据
	 */
	public MoreViewHolder.State loadMore() {
		// A null page leaves the data untouched and returns ERROR. A non-null page is filtered and
		// appended, or becomes the data list unfiltered when none exists yet. No notify call is
		// made here.
		List datas = onLoadMore();
		if(datas != null){
			if(getData() != null){
				List<T> data = filterLoadMoreData(datas);
				getData().addAll(data);
			}else{
				setData(datas);
			}
		}
		LogUtil.i(TAG, "loadMore >> datas 》》 " + datas);
		// The state comes from the new page, not the whole list, so an empty page still reports
		// HAS_MORE when hasMore() is true.
		return checkLoadMoreState(datas);
	}

	/*
	 * 子类可重写以过滤加载的数据
	 */
	protected List<T> filterLoadMoreData(List<T> datas) {
		return datas;
	}

	protected MoreViewHolder.State checkLoadMoreState(List<T> data) {
		if (data == null) {
			return MoreViewHolder.State.ERROR;
		} else {
			return hasMore() ? MoreViewHolder.State.HAS_MORE : MoreViewHolder.State.NO_MORE;
		}
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public List<T> getData() {
		return data;
	}

	/**
	 * 加载更多、返回要添加的数据
	 */
	protected List onLoadMore() {
		// With this default, loadMore adds nothing and reports its state from hasMore(); returning
		// null instead signals ERROR.
		return Collections.emptyList();
	}

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //// RecyclerView adapter item AnimationType
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////


	private Interpolator interpolator = new LinearInterpolator(); // how object animation are performed
	private int lastPosition = -1; // last item position
	private boolean animaFirstOnly = true; // only animate the first screen layout elements

	public enum AdapterAnimationType {
		AlphaIn,
		SlideInBottom,
		ScaleIn,
		SlideInLeft,
		SlideInRight
	}

	/**
	 * Both overloads create an ArrayList when there is no data list yet, and neither notifies the
	 * RecyclerView.
	 */
	public void addItem(int position, T item) {
		if (data == null) {
			data = new ArrayList<>();
		}
		data.add(position, item);
	}

	public void addItem(T item) {
		if (data == null) {
			data = new ArrayList<>();
		}
		data.add(item);
	}

	/**
	 * sets wheter animation will be performed in first time load.
	 * @param firstOnly set this param to <code>true</code> if you want to animate first screen items only.
	 */
	public void setAnimaFirstOnly(boolean firstOnly) {
		animaFirstOnly = firstOnly;
	}

	/**
	 * set interpolator will be used by adapter.
	 * @param interpolator the interpolator to use.
	 */
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public AdapterAnimationType getAnimaType() {
		return AdapterAnimationType.SlideInBottom;
	}

	/**
	 * get default somes and entrance for current <code>BaseAdapter</code>.
	 * @param view the view to animate
	 * @return the animator will be used for view.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected Animator[] getAnimators(View view, AdapterAnimationType animationType) {
		// Returns null for a null type. Only ScaleIn and SlideInBottom set a duration; the rest
		// use the animator default. The side slides start one root-view width away from their
		// final place.
		Animator[] anim = null;

		if (animationType == AdapterAnimationType.ScaleIn) {
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.7f, 1f);
			scaleX.setDuration(600);
			scaleY.setDuration(600);
			anim = new ObjectAnimator[]{scaleX, scaleY};
		} else if (animationType == AdapterAnimationType.AlphaIn) {
			anim = new Animator[]{
					ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1f)
			};
		} else if (animationType == AdapterAnimationType.SlideInBottom) {
			anim = new Animator[]{
					ObjectAnimator.ofFloat(view, "translationY", 60, 0).setDuration(700)
			};
		} else if (animationType == AdapterAnimationType.SlideInLeft) {
			anim = new Animator[]{
					ObjectAnimator.ofFloat(view, "translationX", -view.getRootView().getWidth(), 0)
			};
		} else if (animationType == AdapterAnimationType.SlideInRight) {
			anim = new Animator[]{
					ObjectAnimator.ofFloat(view, "translationX", view.getRootView().getWidth(), 0)
			};
		}

		return anim;
	}

}
