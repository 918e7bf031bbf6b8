/*
 * Lists share targets: each row shows an app's label and icon. Tapping the icon hands the app's
 * package name and the current share path to a ShareTargetListener. Until setPath supplies a path,
 * a tap only shows a "share creation in progress" toast.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvatix.xpresso.R;

import java.util.List;

public class ShareTargetAdapter extends BaseAdapter {

    List<AppInfo> items;
    Context context;
    private static final boolean loggingEnabled = BuildFlags.isLoggingEnabled();
    private String path;
    private ShareTargetListener listener;

    public interface ShareTargetListener {
        void onShareTargetSelected(String packageName, String content);
    }


    /**
     * The Fragment must implement ShareTargetListener or the cast throws. The context must be an
     * Activity, because getView casts it to inflate rows.
     */
    public ShareTargetAdapter(Context context, Fragment listener, List<AppInfo> items) {
        if (loggingEnabled)
            Log.d("ShareBaseAdapter", "ShareBaseAdapter ");
        this.items = items;
        this.context = context;
        this.listener = (ShareTargetListener) listener;

    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids are not stable if the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse their ViewHolder, so the view lookups run only once per inflated
        // row.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.share_target_item, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.share_package_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.share_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppInfo appInfo = items.get(position);
        final String strPackageName = appInfo.getPackageName();
        final String label = appInfo.getLabel();
        final Drawable icon = appInfo.getIcon();
        holder.label.setText(label);
        holder.icon.setImageDrawable(icon);
        // The listener is set again on every bind, so a recycled row always acts for its current
        // item.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loggingEnabled) {
                    Log.d("ShareBaseAdapter", "mPath " + path);
                    Log.d("ShareBaseAdapter", "strPackageName " + label);
                }

                // The path is read at click time, so a path set after the list was shown is picked
                // up without a refresh.
                if (path != null) {
                    listener.onShareTargetSelected(strPackageName, path); // package name, path
                } else {
                    Toast.makeText(context, R.string.share_creation_is_in_progress, Toast.LENGTH_SHORT).show();
                }

            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
