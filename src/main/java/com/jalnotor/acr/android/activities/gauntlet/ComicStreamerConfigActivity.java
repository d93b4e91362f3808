/*
 * Edits the connection settings for a ComicStreamer server: host, port, API key and a
 * download-manager checkbox. afterViews fills the fields from the values ComicStreamerApi
 * currently holds. The validate action reads them back, rejects an empty host or a zero port, adds
 * a scheme when none is given, saves through saveServerConfig and closes with RESULT_OK.
 */
package com.jalnotor.acr.android.activities.gauntlet;

import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.AcrActivity;
import com.jalnotor.acr.android.api.gauntlet.comicstreamer.ComicStreamerApi;
import com.jalnotor.acr.android.tools.Converter;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.tools.UIHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_comic_streamer_config)
public class ComicStreamerConfigActivity extends AcrActivity {

  /**
   * Both prefixes are checked with contains rather than startsWith, so a scheme anywhere in the
   * host text counts as present.
   */
  private static final String HTTP_PREFIX = "http://";
  private static final String HTTPS_PREFIX = "https://";

  @Bean
  ComicStreamerApi apiClient;

  @ViewById
  EditText syncCsHost, syncCsPort, syncCsApiKey;

  @ViewById
  CheckBox downloadManagerCheckbox;

  @AfterViews
  void afterViews() {
    syncCsHost.setText(apiClient.getServerHost());
    // The stored int port is shown as its decimal string.
    syncCsPort.setText(Integer.toString(apiClient.getServerPort()));
    syncCsApiKey.setText(apiClient.getServerApiKey());
    downloadManagerCheckbox.setChecked(apiClient.getDownloadMethod());
    getSupportActionBar().setTitle(R.string.sync_comicstreamer);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item still reaches the superclass handler afterwards, including the validate action.
    if (item.getItemId() == R.id.action_validate) {
      onValidateClick();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Flipping the checkbox here lets a tap on its label act like a tap on the box itself.
   */
  void onDownloadLabelClick() {
    downloadManagerCheckbox.setChecked(!downloadManagerCheckbox.isChecked());
  }

  private void onValidateClick() {
    String host = syncCsHost.getText().toString();
    // A port that converts to 0 is rejected below, just as an empty host is.
    int port = Converter.convertToInt(syncCsPort.getText().toString());
    String apiKey = syncCsApiKey.getText().toString();

    // Both checks must pass before anything is saved; on failure a toast is shown and the activity
    // stays open with the values as entered.
    if (Strings.isNullOrEmpty(host) || port == 0) {
      UIHelper.toast(this, getString(R.string.sync_cs_config_error));

      return;
    }

    // default to plain HTTP when no scheme is given
    if (!host.contains(HTTP_PREFIX) && !host.contains(HTTPS_PREFIX)) {
      host = HTTP_PREFIX + host;
    }
    // RESULT_OK is set only after the save, so a caller waiting for a result sees success only
    // when the config was stored.
    apiClient.saveServerConfig(host, port, apiKey, downloadManagerCheckbox.isChecked());
    setResult(RESULT_OK);
    finish();
  }
}
