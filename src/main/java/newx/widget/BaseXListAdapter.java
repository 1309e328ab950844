/*
 * Keeps a lazily created item list for a ListView. When that list exists but is empty, the adapter
 * reports one row, and getView fills it with the view from getEmptyView instead of a subclass row.
 * Subclasses build their rows in getListView, usually through findViewHolder, which inflates a
 * layout once and keeps its holder in the view's tag for reuse. addItem, modify, remove and
 * setItems each call notifyDataSetChanged, so the list redraws after every change.
 */
package newx.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import newx.app.Config;
import newx.util.UIUtils;

/**
 * 
 * ListView 适配器基类
 * 
 * @param <T>
 * 
 */
public abstract class BaseXListAdapter<T> extends BaseAdapter {

	/**
	 * Stays null until addItem or setItems runs, and getCount treats null and empty differently.
	 */
	private List<T> items; // 存放Item的实体
	private Context context; // 上下文
	private LayoutInflater inflater;
	protected View rowView; // 行View
	private TextView emptyView; // 当没有条目时显示的内容

	/**
	 * @param context
	 */
	public BaseXListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void addItem(T object) {
		if (items == null)
			items = new ArrayList<T>();
		items.add(object);
		notifyDataSetChanged();
	}

	/**
	 * 默认空白时的View 只会显示消息内容
	 * 
	 * @param text
	 * @return
	 */
	protected View defaultEmptyView(String text) {
		TextView emptyView = new TextView(context);

		emptyView.setPadding(0, 30, 0, 0);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(text);

		return emptyView;
	}

	/**
	 * 根据 LayoutId 填充视图控制器，如果View 是空的同时创建VIEW和ViewHolder，否则直接从View上获取ViewHolder
	 * 
	 * @param <T>
	 * @param convertView
	 * @param layoutId
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <T> T findViewHolder(View convertView, int layoutId, Class<T> clazz) {
		Object vh = null;
		// A fresh row gets its holder built by UIUtils.findView and stored as the tag, so a
		// recycled row only needs getTag.
		if (convertView == null) { // 这里需要重新构造VIEW和HOLDER
			convertView = this.inflate(layoutId, null);

			vh = UIUtils.findView(context, convertView, clazz);

			convertView.setTag(vh);
		} else {
			vh = convertView.getTag();
		}
		// Records the row that was just resolved, so the subclass can reach it after the call.
		this.rowView = convertView;

		return (T) vh;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows and an empty list gives 1 placeholder row, while 3 items give 3
		// rows.
		return items == null ? 0 : (items.size() == 0 ? 1 : items.size());
	}

	public View getEmptyView() {
		if (emptyView == null)
			emptyView = new TextView(context);
		return emptyView;
	}

	@Override
	public T getItem(int position) {
		return items == null || items.size() == 0 ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public List<T> getItems() {
		return items;
	}

	/**
	 * 获取子项目的VIEW
	 * 
	 * @param posi
	 * @param view
	 * @param parent
	 * @return
	 */
	public abstract View getListView(int posi, View view, ViewGroup parent);

	/**
	 * 获取VIEW，如果是空的 处理view的显示
	 */
	@Override
	public View getView(int posi, View view, ViewGroup parent) {
		// Reads items without a null check; with a null list getCount is 0, so no row is
		// requested.
		if (items.size() == 0) {
			view = getEmptyView();
			view.setTag(Config.empty_key, "empty");
		} else {
			// A recycled placeholder has no view holder in its tag, so it is not handed to the
			// subclass; the subclass gets null and inflates a fresh row.
			if (view == null || !"empty".equals(view.getTag(Config.empty_key))) {
				view = getListView(posi, view, parent);
			} else {
				view = getListView(posi, null, parent);
			}
		}
		return view;
	}

	protected View inflate(int layoutId, ViewGroup root) {
		return inflater.inflate(layoutId, root);
	}

	@Override
	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}

	@Override
	public boolean isEnabled(int posi) {
		// Only real items are clickable, so the single placeholder row cannot be selected.
		return items == null || items.size() <= 0 ? false : true;
	}

	/**
	 * 修改某一项 并刷新
	 * 
	 * @param posi
	 * @param item
	 */
	public void modify(int posi, T item) {
		// A null list or a position past the end is ignored without a refresh.
		if (items != null && items.size() - 1 >= posi) {
			items.remove(posi);
			items.add(posi, item);
			notifyDataSetChanged();
		}
	}

	/**
	 * 删除
	 * 
	 * @param posi
	 */
	public void remove(int posi) {
		// Requires an existing list and a valid index, or the list call throws.
		items.remove(posi);
		notifyDataSetChanged();
	}

	/**
	 * 添加内容，并刷新
	 * 
	 * @param dataItems
	 *            新的ITEMS
	 * @param isNew
	 *            如果是false，清空现有ITEM；如果是true，追加到现有ITEM
	 */
	public void setItems(List<T> dataItems, boolean isNew) {
		// isNew true appends and false replaces. A null list is created either way, so a null or
		// empty dataItems still leaves an empty list that shows the placeholder.
		if (!isNew || items == null) { // 清空现有内容
			items = new ArrayList<T>();
		}
		if (dataItems != null && dataItems.size() > 0)
			items.addAll(dataItems);
		notifyDataSetChanged();
	}
}
