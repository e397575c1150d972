/*
 * Adapts a list of Device objects to list rows showing each device's address and name; the list is
 * held by reference and replaced whole with setHostData.
 */
package cn.gardario.thtftv.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gardario.thtftv.mobile.domain.Device;

import java.util.ArrayList;

/**
 * The host list: one ip_item_layout row per TV found.
 */
public class IpContainerAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<Device> mHosts;

	public IpContainerAdapter(Context context, ArrayList<Device> hosts)
	{
		mContext = context;
		// The list is kept, not copied, and must not be null, since getCount calls size on it.
		mHosts = hosts;
	}

	public void setHostData(ArrayList<Device> hosts)
	{
		mHosts = hosts;
		// Tells the attached view to redraw from the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mHosts.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mHosts.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses a recycled row when one is offered and inflates a new row only otherwise.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ip_item_layout, parent, false);
		Device device = mHosts.get(position);
		((TextView) convertView.findViewById(R.id.ip_address)).setText(device.getIp());
		((TextView) convertView.findViewById(R.id.server_device_name)).setText(device.getDeviceName());
		return convertView;
	}
}
