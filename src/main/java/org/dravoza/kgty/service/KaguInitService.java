/*
 * Checks the network and the app version on a worker thread and reports one string as the result
 * extra of action_check_network. The thread first sets Constant._httpType from the active
 * connection; if connected, it asks NetWorkUtils.updateServer about the installed versionName and
 * turns the reply into an update address or an empty string, and with no connection it reports
 * "-1".
 */
package org.dravoza.kgty.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import org.dravoza.kgty.activity.KaguHomeActivity;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.NetWorkUtils;
import org.dravoza.kgty.utils.StringUtils;

/**
 * 初始化数据Service
 *
 * @typeName  KaguInitService
 */
public class KaguInitService extends Service{

	KaguHomeActivity kaguHomeActivity;
	String res;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override public void onStart(Intent intent,int startId){
        super.onStart(intent,startId);
        // 异步操作
        final Thread t = new Thread(){
            public void run(){
            	//chekc network state
            	boolean netWorkState = false;
            	ConnectivityManager connectivityManager = (ConnectivityManager)KaguInitService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            	if (null != connectivityManager) {
            		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            		//可用网络不为0
            		//cmwap 接入点,wifi 类型不进行判断
            		if (null != networkInfo && networkInfo.isConnected()) {
            			netWorkState = true;

            			String apn;
            			// Missing extra info counts as cmnet, so only a mobile connection whose
            			// APN is cmwap gets HTTP_TYPE_CMWAP; Wi-Fi and every other type get
            			// HTTP_TYPE_CMNET.
            			if (StringUtils.isEmpty(networkInfo.getExtraInfo())) {
            				apn = "cmnet";
            			} else {
            				apn = networkInfo.getExtraInfo();
            			}

            			//移动
            			if ("mobile".equals(networkInfo.getTypeName().toLowerCase().trim())) {
            				if ("cmwap".equals(apn.trim().toLowerCase())) {
            					Constant._httpType = Constant.HTTP_TYPE_CMWAP;
            				} else {
            					Constant._httpType = Constant.HTTP_TYPE_CMNET;
            				}
            			} else {
            				Constant._httpType = Constant.HTTP_TYPE_CMNET;
            			}
            		}
            	}

            	String res;
            	if (netWorkState) {
            		//检查升级
            		res = checkUpdate();
            		// A null, empty or "error" reply is passed on unchanged, so receivers can see
            		// null or "error" as well as "-1", "" or an address.
            		if (!StringUtils.isEmpty(res) && !"error".equals(res)) {
            			try {
            				// 当前版本号
            				String nowVersion = getPackageManager()
            						.getPackageInfo(getPackageName(), 0).versionName;
            				/*
            				 * [0] 为版本号
            				 * [1] 为升级地址
            				 */
            				String arr[] = res.split("\\+");
            				//不等于當前版本升级
            				String newVersion = arr[0];
            				// The reply is split on a literal plus sign: "2.1+U" gives version
            				// "2.1" and address "U", so an installed 2.0 broadcasts "U" and an
            				// installed 2.1 broadcasts ""; a reply with no plus sign throws on
            				// arr[1] and ends as "".
            				if (!nowVersion.equals(newVersion.trim())) {
            					res = arr[1].trim();
            				} else {
            					res = "";
            				}

            			} catch (Exception e) {
            				e.printStackTrace();
            				res = "";// 应答格式不对时不当作升级地址
            			}
            		}
            	} else {
            		res = "-1";
            	}


                Intent i = new Intent("org.dravoza.kgty.action.action_check_network");
                //把返回数据存入Intent
                i.putExtra("result", res);

                KaguInitService.this.sendBroadcast(i);
            }
        };
        t.start();
        this.stopSelf();
    }

	/**
	 * 檢查更新
	 *
	 * @return String
	 */
	private String checkUpdate() {
		// Returns null when reading the package info or the server call throws.
		String res = null;
		try {

			// 当前版本号
			String version = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;

			res = NetWorkUtils.updateServer(version);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}
}
