/*
 * Backs a RecyclerView of apps with three collections. data is the full list passed in. shown is
 * rebuilt from data by refresh whenever the list, the system-app flag or the query changes.
 * selected is a set matched by AppData equality. Rows bind from shown by position and keep their
 * AppData as the view tag, which the click handler and the host's context menu both read. Every
 * selection change goes through selectionChanged, which redraws all rows and tells the listener.
 */
package obravo.android.appsshare.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import obravo.android.appsshare.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppUtils;

/**
 * The rows of an app list (icon, label, version, APK size, check box). Keeps the full list, shows
 * the apps that pass the system-app and search filters, and keeps the selection.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

  /**
   * A raw map from package name to Drawable, used for rows whose AppData has no icon of its own.
   */
  private final HashMap iconCache;
  private final Set<AppData> selected = new HashSet<>();
  private List<AppData> data = new ArrayList<>();
  private List<AppData> shown = new ArrayList<>();
  private boolean showSystemPackages;
  /** The search text in lower case; empty shows all. */
  private String query = "";
  private AppSelectionListener selectionListener;
  private Activity host;

  public AppsAdapter(Context context, HashMap iconCache) {
    this.iconCache = iconCache;
  }

  /**
   * Builds a new list instead of clearing the old one. Example: with the query "ma", a non-system
   * app labelled Maps passes, while a system app passes only when showSystemPackages is set.
   */
  private void refresh() {
    shown = new ArrayList<>();
    for (AppData app : data) {
      // The label is lowered here and the query in filter, so matching ignores case.
      if ((showSystemPackages || !app.isSystem()) && app.getLabel().toLowerCase().contains(query)) {
        shown.add(app);
      }
    }
    notifyDataSetChanged();
  }

  private void selectionChanged() {
    notifyDataSetChanged();
    if (selectionListener != null) {
      selectionListener.onSelectionChanged();
    }
  }

  /**
   * Keeps the list itself (sorting it sorts the caller's list); selected apps that left it are
   * no longer selected.
   */
  public void setData(List<AppData> apps) {
    data = apps;
    refresh();
    // retainAll returns true only when a selected app has gone, so the listener hears about it
    // only then.
    if (selected.retainAll(apps)) {
      selectionChanged();
    }
  }

  public List<AppData> getData() {
    return data;
  }

  /**
   * A new list of the selected apps, in list order.
   */
  public List<AppData> getSelectedApps() {
    List<AppData> apps = new ArrayList<>();
    for (AppData app : data) {
      if (selected.contains(app)) {
        apps.add(app);
      }
    }
    return apps;
  }

  /**
   * Restores a saved selection; apps are matched by equals.
   */
  public void setSelectedApps(List<AppData> apps) {
    selected.clear();
    selected.addAll(apps);
    selectionChanged();
  }

  /**
   * Selects every shown app, or clears the selection when they all are selected already.
   */
  public void toggleSelectAll() {
    // containsAll is true for an empty shown list, so toggling while nothing is shown clears the
    // whole selection, including apps hidden by the filters.
    if (selected.containsAll(shown)) {
      selected.clear();
    } else {
      // Apps hidden by the filters keep their current state.
      selected.addAll(shown);
    }
    selectionChanged();
  }

  public void sort(AppSorter sorter) {
    // This sorts the list passed to setData itself, so its owner sees the new order too.
    Collections.sort(data, sorter);
    refresh();
  }

  public boolean hasMultipleFiles() {
    return selected.size() > 1;
  }

  public void setShowSystemPackages(boolean showSystemPackages) {
    this.showSystemPackages = showSystemPackages;
    refresh();
  }

  public void setSelectionListener(AppSelectionListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  /**
   * Each row is registered for the host's context menu; the row's tag is its AppData.
   */
  public void setHost(Activity host) {
    this.host = host;
  }

  /**
   * Shows the apps whose label contains the text, ignoring case; null or empty shows all.
   */
  public void filter(String text) {
    query = text == null ? "" : text.toLowerCase();
    refresh();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app, parent, false);
    // A null host makes this throw, so setHost has to be called before the first layout.
    host.registerForContextMenu(view);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    AppData app = shown.get(position);
    holder.itemView.setTag(app);
    // The app's own icon comes first. Otherwise the cache is looked up by package name, and the
    // placeholder is used when both are missing.
    Drawable icon = app.getIcon() != null ? app.getIcon() : (Drawable) iconCache.get(app.getPackageName());
    if (icon != null) {
      holder.icon.setImageDrawable(icon);
    } else {
      holder.icon.setImageResource(R.drawable.ic_app_placeholder);
    }
    holder.label.setText(app.getLabel());
    holder.version.setText(app.getVersionName());
    // Each bind reads the APK's length from disk again.
    holder.size.setText(AppUtils.formatSize(app.getApkSize(), false));
    holder.check.setChecked(selected.contains(app));
  }

  @Override
  public int getItemCount() {
    return shown.size();
  }

  /**
   * A tap on the row or on its check box toggles the row's app.
   */
  class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final ImageView icon;
    final TextView label, version, size;
    final CheckBox check;

    ViewHolder(View view) {
      super(view);
      icon = (ImageView) view.findViewById(R.id.image_view_icon);
      label = (TextView) view.findViewById(R.id.text_view_label);
      version = (TextView) view.findViewById(R.id.text_view_version);
      size = (TextView) view.findViewById(R.id.text_view_size);
      check = (CheckBox) view.findViewById(R.id.check_box_select);
      view.setOnClickListener(this);
      check.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      AppData app = (AppData) itemView.getTag();
      // remove returns false when the app was not selected, so one call both tests and deselects.
      if (!selected.remove(app)) {
        selected.add(app);
      }
      selectionChanged();
    }
  }
}
