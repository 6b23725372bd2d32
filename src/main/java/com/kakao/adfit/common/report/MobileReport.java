package com.kakao.adfit.common.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.adfit.ads.h;
import com.kakao.adfit.common.report.core.d;
import com.kakao.adfit.common.report.core.e;
import com.kakao.adfit.common.report.core.g;
import com.kakao.adfit.common.report.core.o;
import com.kakao.adfit.common.report.core.p;

import java.util.Map;

/**
 * 크래시 리포트 라이브러리의 초기화 및 옵션 관련 기능을 수행하는 클래스 입니다.
 */
public final class MobileReport {
	/**
	 * Set only after a successful initialization; every other public method is a no-op until it is
	 * true.
	 */
	private boolean initialized = false;

	/**
	 * 인스턴스 객체를 반환한다. <br/>
	 * <br/>
	 * 멀티 쓰레드 환경에서도 안전한 Singleton 패턴처럼 구현되어 있다.
	 * 
	 * @return 인스턴스 객체
	 */
	public static MobileReport getInstance() {
		// Double-checked locking; it relies on the field below being volatile so the instance is
		// seen fully built.
		if (instance == null) {
			synchronized (MobileReport.class) {
				if (instance == null) {
					instance = new MobileReport();
				}
			}
		}
		return instance;
	}

	private static volatile MobileReport instance;

	private MobileReport() {

	}

	/**
	 * 라이브러리 사용 시작을 알리고 관련 리소스를 초기화한다. <br/>
	 * <br/>
	 * 이미 초기화가 된 상태에서 호출하거나 필요한 권한이 없으면 무시된다.
	 * 
	 * @param context 사용할 Context 정보
	 * @param service 크래시 리포트 발생 시 같이 전달할 서비스명. <b>널이거나 빈 문자열을 전달할 수 없다.</b>
	 * @throws IllegalArgumentException context가 null일 경우, 또는 service 값이 지정되지 않은 경우
	 */
	public void initializeLibrary(Context context, String service) throws IllegalArgumentException {
		// When h.j is set, initialization is skipped entirely and the library stays uninitialized.
		if (h.j) {
			return;
		}
		// A repeated call returns before the argument checks, so null arguments do not throw once
		// initialized.
		if(initialized) {
			return;
		}

		if (context == null) {
			throw new IllegalArgumentException("Application is required");
		}

		if (TextUtils.isEmpty(service)) {
			throw new IllegalArgumentException("The service name for reporting is required");
		}

		// INTERNET 권한 체크
		if( e.a(context, "android.permission.INTERNET") == false) {
			// A missing permission returns silently and leaves initialized false. No exception
			// reaches the caller.
			return;
		}

		// ACCESS_NETWORK_STATE 권한 체크
		if( e.a(context, "android.permission.ACCESS_NETWORK_STATE") == false) {
			return;
		}

		// Order matters: the manager gets its context before the service name is set and before
		// d() and g.a() run.
		try {

			p.a().a(context);
			p.a().f().setService(service);
			p.a().d();
			g.a();
			
			// Reached only when every step above succeeded; a failure leaves initialized false so a
			// later call can retry.
			initialized = true;
						
		} catch (Throwable t) {
			// Every failure, errors included, is logged and swallowed. The caller sees only that
			// isInitialized stays false.
			Log.e("MobileReportLib", "[initializeLibrary] " + t.getLocalizedMessage());
			return;
		}
	}
	
	/**
	 * 라이브러리가 초기화되었는지 여부를 알려준다. ({@link #initializeLibrary(Context, String)}가 성공하여야만 true)
	 * 
	 * @return 초기화 성공 여부
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * 현재 사용 중인 WebView의 URL 주소를 설정한다. 설정된 URL은 크래시 정보의 호스트 및 리퍼러로 기록되며,
	 * WebView 크래시를 분류하는 데 사용된다.
	 * 
	 * @param url 현재 WebView가 접속한 URL
	 */
	public void setCurrentWebViewUrl(String url) {
		
		// Before initialization the URL is dropped, not kept for later.
		if (initialized == false)
			return;
		
		try {
			p.a().f().setWebViewUrl(url);
		} catch (Throwable t) {
			Log.e("MobileReportLib", "[setCurrentWebViewUrl] " + t.getLocalizedMessage());
		}
	}
	
	/**
	 * 사용자 정의 정보를 입력한다. 크래시 정보에는 JSON 문자열로 포함된다.
	 * 
	 * @param data {"Placement":"AppIcon-Home", "Ad Option":"Text Ads", "Type":"Banner"} 등의
	 *        형태
	 */
	public void setCustomData(Map<String, String> data) {
		
		// This is dropped before initialization as well. A later map replaces the earlier one
		// rather than merging with it.
		if (initialized == false)
			return;
		
		try {
			p.a().f().setCustomData(data);
		} catch (Throwable t) {
			Log.e("MobileReportLib", "[setCustomData] " + t.getLocalizedMessage());
		}
	}
	
	/**
	 * 크래시 리포트에 추가로 포함할 로그 데이터를 내부 버퍼에 추가한다.
	 * 
	 * @param data 추가로 전송할 로그 데이터
	 */
	public void addLogData(String data) {
		
		// Log lines added before initialization are lost.
		if (initialized == false)
			return;
		
		try {
			g.a(data);
		} catch (Throwable t) {
			Log.e("MobileReportLib", "[addLogData] " + t.getLocalizedMessage());
		}
	}
	
	/**
	 * 전송되지 않고 남아있는 크래시 정보를 전송한다.
	 */
	public void sendPendingCrashReport() {
		
		if (initialized == false)
			return;
		
		try {
			// A null argument is passed here to trigger sending of stored reports instead of a new
			// one.
			p.a().a((d) null);
		} catch (Throwable t) {
			Log.e("MobileReportLib", "[sendPendingCrashReport] " + t.getLocalizedMessage());
		}
	}
	
	/**
	 * 전달된 Exception을 리포트한다.
	 * 
	 * @param exception	리포트에 포함할 Exception 객체
	 */
	public void sendCrashReport(Throwable exception) {
		// A null service keeps the name given to initializeLibrary.
		sendCrashReport(exception, null);
	}
	
	/**
	 * 전달된 Exception을 리포트한다.
	 * 
	 * @param exception	리포트에 포함할 Exception 객체
	 * @param service 리포트에 포함할 서비스명, null 이거나 빈 경우 이전에 설정된 서비스명을 사용
	 * 
	 */
	public void sendCrashReport(Throwable exception, String service) {
		
		if (initialized == false)
			return;
		
		// A null exception sends nothing. Stored reports go out through sendPendingCrashReport
		// instead.
		if (exception == null)
			return;
		
		try {
			p manager = p.a();
			d data = manager.f().createCrashData(exception);
			// The collector returns null when the trace has no library frames, so nothing is sent.
			if (data == null) {
				return;
			}
			// Only a non-empty name replaces the service the collector already put.
			if (!TextUtils.isEmpty(service)) {
				data.put(o.SERVICE, service);
			}
			// Overrides the key chosen by the collector so caught exceptions are reported under
			// their own category.
			data.put(o.KEY, "AND_CUSTOM_CAUGHT_EXCEPTION"); 
			manager.a(data);
		} catch (Throwable t) {
			Log.e("MobileReportLib", "[sendCrashReport] " + t.getLocalizedMessage());
		}
	}

	/**
	 * 라이브러리의 버전을 반환한다.
	 * 
	 * @return 라이브러리 버전
	 */
	public String getVersion() {
		// createCrashData puts this same string into every report as the library version.
		return "2.0.7-v7a";
	}

	/**
	 * 아무 동작도 하지 않는다.
	 */
	public void c() {
	}

}
