// Stand-in for the UI library's layout manager for preference lists in panels: a vertical LinearLayoutManager.
package androidx.recyclerview.widget;

import android.content.Context;

public class COUIPanelPreferenceLinearLayoutManager extends LinearLayoutManager {
    public COUIPanelPreferenceLinearLayoutManager(Context context) {
        super(context, RecyclerView.VERTICAL, false);
    }
}
