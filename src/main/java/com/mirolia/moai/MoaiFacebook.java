/*
 * Drives Facebook login, logout and user lookups through the SDK's Session API and reports each
 * outcome to native code through the AKUNotify methods, always while holding Moai.sAkuLock.
 * onCreate must run first: it stores the activity that every other method uses and installs an
 * unopened active session for openActiveSession to open later. restoreSessionToken and login both
 * go through openActiveSession, and an OPENED state leads to onLoggedIn. onLoggedIn fetches the
 * current user, caches it in sPlayer and notifies native code. logout clears the token and sPlayer
 * and leaves a fresh unopened session in place. The host activity must forward its activity
 * results to onActivityResult so that a login shown with UI can finish.
 */
package com.mirolia.moai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

public class MoaiFacebook {

	public static Activity				sActivity		= null;
	
	private static MoaiFacebookUser		sPlayer			= null;
	
    /**
     * Opens without login UI, so it succeeds only when the active session already holds a cached
     * token (state CREATED_TOKEN_LOADED); any failure is only logged.
     */
    @SuppressWarnings("unchecked")
	public static void restoreSessionToken() {
    	MoaiLog.d("Facebook Trying to restore session");
		openActiveSession(sActivity, false, Arrays.asList("public_profile", "user_friends"), new Session.StatusCallback() {
			@Override
			public void call(Session session ,SessionState state, Exception exception) {
				if (exception !=  null) {
					MoaiLog.d("Facebook exception: " + exception.getMessage());
				}
				if (state == SessionState.OPENED) {
					MoaiLog.d("Facebook Session restore successful");
					onLoggedIn();
				}
			}
		});
    }
    
    /**
     * True only when an active session exists and its access token is non-null and non-empty.
     */
    public static boolean canRestoreSessionToken() {
		return Session.getActiveSession() != null
		&& Session.getActiveSession().getAccessToken() != null
		&& !Session.getActiveSession().getAccessToken().isEmpty();
    }
    
    /**
     * Shows login UI if needed and also asks for publish_actions, which postOpenGraph checks
     * later; a failed login goes through logout, which reports a logout to native code.
     */
    @SuppressWarnings("unchecked")
	public static void login() {
    	openActiveSession(sActivity, true, Arrays.asList("public_profile", "user_friends","publish_actions"), new Session.StatusCallback() {
    		@Override
    		public void call(Session session, SessionState state, Exception exception) {
    			if (exception !=  null) {
    				MoaiLog.d("Facebook exception: " + exception.getMessage());
    			}
    			if (state == SessionState.OPENED) {
    				onLoggedIn();
    			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
    				logout();
    			}
    		}
    	});
    }
    
    public static void logout() {
    	Session session = Session.getActiveSession();
    	if (session != null) {
    		session.closeAndClearTokenInformation();
    		Session.setActiveSession(null);
    		onLoggedOut("User logged out!");
    		// Replaces the closed session with a fresh unopened one so later openActiveSession
    		// calls still find an active session.
    		session = new Session.Builder(sActivity).build();
    		Session.setActiveSession(session);
    	}
    }

    public static MoaiFacebookUser getPlayer() {
		return sPlayer;
    }
    
    /**
     * Sends one Graph request per id, each as its own async batch, from the UI thread; each
     * completion calls the native user callback once, so native code gets fbIds.size() callbacks
     * in completion order.
     */
    public static void requestUser( final List<String> fbIds, final Bundle parameters) {
    	MoaiFacebook.sActivity.runOnUiThread( new Runnable() {
    		@Override
    		public void run() {
    			for (int i=0;i<fbIds.size(); i++) {
    				Request request = new Request(Session.getActiveSession(), fbIds.get(i), parameters,null, new Request.Callback() {
    					@Override 
    					public void onCompleted(Response response) {
    						GraphUser result = response.getGraphObjectAs(GraphUser.class);
    						synchronized (Moai.sAkuLock) {
    							if (response.getError() ==  null && result !=  null) {
    								AKUNotifyFacebookUserCallback(new MoaiFacebookUser(result), null);             
    							} else {
    								AKUNotifyFacebookUserCallback(null, response.getError().getErrorMessage());             
    							}
    						}
    					}
    				});
    				
					Request.executeBatchAsync(request);
    			}    			  			
    		}
    	});
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Session.getActiveSession().onActivityResult(MoaiFacebook.sActivity, requestCode, resultCode, data);
    }
        
    //----------------------------------------------------------------//
    // Lifecycle methods
    //----------------------------------------------------------------//
    
    public static void onCreate( Activity activity ) {
    	sActivity = activity;
    	Session session = new Session.Builder(activity).build();
    	Session.setActiveSession(session);
    }
    
    //----------------------------------------------------------------//
    // Helper methods
    //----------------------------------------------------------------//
    
    @SuppressWarnings("deprecation")
	private static Session openActiveSession(Activity activity, boolean allowLoginUI, 
			List permissions, Session.StatusCallback callback) {
    	// Opens the existing active session for publish only when its token was loaded from cache
    	// or login UI is allowed, and only if it is not already open. It returns that session when
    	// an open was started and null otherwise, while the callback receives later state changes
    	// such as OPENED.
    	Session.OpenRequest request = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
    	Session session = Session.getActiveSession();
    	if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
    		if (!session.isOpened()) {
    			session.openForPublish(request);
    		} else {
    			session = null;
    		}
    	} else {  
    		session = null;
    	}
    	return session;
    }
    
    private static void onLoggedIn() {
    	if (Session.getActiveSession() != null) {
			// Drops the previous user so getPlayer returns null until the me request succeeds; on
			// an error sPlayer stays null.
			if (sPlayer != null) {
				sPlayer = null;
			}
			sActivity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					Request.executeMeRequestAsync(Session.getActiveSession(), new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							FacebookRequestError error = response.getError();
							if ( error != null) {
								synchronized (Moai.sAkuLock) {
									AKUNotifyFacebookLoginCallback(null, error.getErrorMessage(), error.getErrorCode());
								}
							} else {
								sPlayer = new MoaiFacebookUser(user);
								synchronized (Moai.sAkuLock) {
									AKUNotifyFacebookLoginCallback(sPlayer, null, 0);
								}
							}
						}
					});
				}
			});
    	}
    }
    
    private static void onLoggedOut(String cause) {
    	if (sPlayer != null) {
    		sPlayer = null;     
    	}
    	// Native code always gets a non-null cause string and error code 0.
    	if (cause ==  null) {
    		cause = "undefined error";
    	}
    	synchronized (Moai.sAkuLock) {
    		AKUNotifyFacebookLogoutCallback(cause, 0);
    	}
    }
     
	protected static native void AKUNotifyFacebookUserCallback (MoaiFacebookUser player, String error);
	protected static native void AKUNotifyFacebookLoginCallback (MoaiFacebookUser player, String error, int errorCode);
	protected static native void	AKUNotifyFacebookLogoutCallback (String error, int errorCode);
}
