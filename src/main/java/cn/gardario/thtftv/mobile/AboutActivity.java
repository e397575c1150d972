/*
 * Shows the installed version name as "V." plus the name, for example "V.1.2" for version 1.2, and
 * closes when its back button is tapped.
 */
package cn.gardario.thtftv.mobile;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The version screen opened from the settings page.
 */
public class AboutActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		try
		{
			// If the package lookup fails, the version text stays as the layout set it.
			String vName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.text_version_code)).setText("V." + vName);
		}
		catch (NameNotFoundException e)
		{
		}
		findViewById(R.id.iv_about_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
