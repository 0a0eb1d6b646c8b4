package com.ralnelor.market.diarios.core.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.dialogs.SuggestDialog;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

import java.util.List;

/**
 * Search results screen: runs the query from the launching intent in a background task and lists
 * matching sites with a footer inviting the user to suggest one.
 */
public class SearchActivity extends AbstractListActivity<Sites> {
    private AsyncTask<String, String, Boolean> task;
    private View suggestMessage;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // para obtener el query si fue llamado desde la caja de búsqueda
        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stored so later calls to getIntent() see the newest query, not the one the activity was
        // first created with.
        setIntent(intent);

        String query = intent.getStringExtra(SearchManager.QUERY);
        getSupportActionBar().setTitle(Html.fromHtml(getString(R.string.title_search_query, query)));

        // A load still running for an older query is cancelled so its results cannot replace
        // these; onDestroy cancels the latest.
        if (task != null)
            task.cancel(true);
        task = new LoadTask();
        CompatUtils.startCompatibleTask(task, new String[]{query});
    }

    @Override
    protected void executeBeforeSetAdapter(int itemCount) {
        // The adapter is cleared first because a footer added while an adapter is already set is
        // rejected on older platform versions.
        list.setAdapter(null);

        // Skipped once finishing, since the footer would be added to a list that is being torn
        // down. A footer left from an earlier query is removed first, so it is added only once.
        list.removeFooterView(suggestMessage);
        if (!isFinishing())
            list.addFooterView(suggestMessage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.search_activity);
    }

    @Override
    protected void setControls() {
        // cargar 'mensaje sugerir'
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        suggestMessage = inflater.inflate(R.layout.suggest_message, null, false);

        // botón 'mensaje sugerir'
        suggestMessage.findViewById(R.id.bt_suggest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SuggestDialog().show(SearchActivity.this);
            }
        });
    }

    @Override
    protected List<Sites> fetchData(String[] params) throws Exception {
        // recoger resultados de búsqueda (sólo de mi país)
        int countryId = Integer.parseInt(getString(R.string.country_id));

        return new ServiceManager(this).getSearchSites(params[0], countryId);
    }

    @Override
    protected ListAdapter getListAdapter(List<Sites> items) {
        return new SiteAdapter(this, items, false);
    }

    @Override
    protected void onListItemClicked(Sites item) {
        openSite(item);
    }

    private void openSite(Sites site) {
        Intent intent = new Intent(this, Main.class);
        intent.putExtra("id_site", site);

        // The search screen is closed before starting Main so back from Main does not return to
        // these results.
        finish();

        // CLEAR_TOP brings an existing Main to the front and drops what is above it instead of
        // stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending load from delivering results to a destroyed activity.
        if (task != null)
            task.cancel(true);
    }
}
