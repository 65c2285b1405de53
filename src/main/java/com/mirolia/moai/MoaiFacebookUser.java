/*
 * Wraps one Facebook GraphUser for native code and runs Graph requests and dialogs on its behalf.
 * Each action checks isAuthenticated first and does nothing without a wrapped user, then runs its
 * request or dialog on MoaiFacebook.sActivity's UI thread with the session active at that time.
 * Image and friend results go to native callbacks under Moai.sAkuLock, with this object as the
 * user argument so native code can match the reply. Open Graph posts and dialogs report nothing
 * back. requestImage stores the picture URL that getImageUrl later returns.
 */
package com.mirolia.moai;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoaiFacebookUser {
	
	protected GraphUser	_user;
	/**
	 * An int held for callers: Java only stores and returns it, starting at 0.
	 */
	private int			_userPtr;
	/**
	 * Empty until a requestImage call succeeds.
	 */
	private String		_imageUrl;
	
	public MoaiFacebookUser( GraphUser user) {
		_user = user;
		_userPtr = 0;
		_imageUrl = "";
	}
	
	public boolean isAuthenticated() {
		return _user !=  null;
	}
	
	/**
	 * Falls back to the full name, then to the literal "moai_no_fb_name", so callers get a
	 * non-null string whenever _user is set; for example, no first name but name "Player One"
	 * yields "Player One".
	 */
	public String getFirstName() {
		return (_user.getFirstName() != null) ? _user.getFirstName() : ((_user.getName() != null) ? _user.getName() : "moai_no_fb_name");		
	}
	
	public String getLastName() {
		return _user.getLastName();
	}
	
	public String getId() {
		return _user.getId();
	}
	
	public String getBirthday() {
		return _user.getBirthday();
	}
	
	public String getGender() {
		// Reads the raw "gender" graph property and casts it to String.
		return (String)_user.getProperty("gender");
	}
	
	public String getLocation() {
		// Returns the location's name, or null when the user has no location.
		return (_user.getLocation() != null) ? _user.getLocation().getName() : null;
	}
	
	public void setUserPtr( int ptr ) {
		_userPtr = ptr;
	}
	
	public int getUserPtr() {
		return _userPtr;
	}
	
	public void requestImage() {
		if ( isAuthenticated() ) {
			MoaiFacebook.sActivity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					MoaiLog.i("MoaiFacebook request image request: " + getId());
					// Asks for "/<id>" with fields=picture.type(square), so the reply has the
					// shape {"picture":{"data":{"url":...}}}. The fields parameter is added after
					// the request is built but before executeAsync, which is why the steps run in
					// this order.
					Request request = Request.newGraphPathRequest (Session.getActiveSession(), "/" + getId(), new Request.Callback() {
						@Override 
						public void onCompleted(Response response) {
							MoaiLog.i("MoaiFacebook request image response" + response);
							
							synchronized (Moai.sAkuLock) {
								// An error reply gives a null user with the error message; a reply
								// with neither an error nor a graph object fires no callback.
								if (response.getError() != null) {
									AKUNotifyFacebookImageCallback(null, response.getError().getErrorMessage());
								} else if (response.getGraphObject() != null) {
									try {
										JSONObject picture = (JSONObject)response.getGraphObject().getProperty("picture");
										// Stores the URL before notifying, so native code can read
										// it through getImageUrl inside the callback; a missing
										// key throws JSONException and yields a "Bad JSON"
										// callback.
										_imageUrl = picture.getJSONObject("data").getString("url");
										AKUNotifyFacebookImageCallback(MoaiFacebookUser.this, null);    
									} catch (JSONException e) {
										e.printStackTrace();
										AKUNotifyFacebookImageCallback(null, "Bad JSON");    
									}
								}
							}
						}
					});
					Bundle parameters = request.getParameters();
					parameters.putString("fields", "picture.type(square)");
					request.executeAsync();
				}
			});
		}
	}
	
	public void requestFriend() {
		if ( isAuthenticated() ) {
			// The request is built on the calling thread and only executed on the UI thread. Each
			// friend is wrapped as a new MoaiFacebookUser, and a null list becomes an empty one.
			Request request = Request.newMyFriendsRequest (Session.getActiveSession(), new Request.GraphUserListCallback() {
				@Override 
				public void onCompleted(List<GraphUser> users, Response response) {
					List<MoaiFacebookUser> moaiusers = new ArrayList<MoaiFacebookUser>();
					if (users != null) {	    		
						for( GraphUser user : users ) {
							moaiusers.add(new MoaiFacebookUser(user));
						}
					}
					
					synchronized (Moai.sAkuLock) {	
						// Success passes the friends as an Object[], possibly empty; an error
						// passes null instead, with this user as the first argument either way.
						if (response.getError() ==  null) {
							AKUNotifyFacebookFriendCallback (MoaiFacebookUser.this , moaiusers.toArray());
						} else {
							AKUNotifyFacebookFriendCallback (MoaiFacebookUser.this , null);
						}
					}	    							
				}
			});
			
			MoaiFacebook.sActivity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					request.executeAsync();
				}    				
			});
		}
	}
	
	public void postOpenGraph (final String namespace, final String simpletype, String posttitle, final String description, final String url, final String image, final String action) {
	    if ( isAuthenticated() ) {
	    	Session session = Session.getActiveSession();
	    	// Posting needs the publish_actions permission that MoaiFacebook.login requests;
	    	// without it the call does nothing.
	    	if (session != null && session.getPermissions().contains("publish_actions")) {
	    		// The object type is namespace:simpletype, so "game" and "level" give
	    		// "game:level"; a null title is sent as an empty string.
	    		final String type = namespace + ":" + simpletype;
	            final String title = posttitle != null ? posttitle : "";
	            OpenGraphObject object = OpenGraphObject.Factory.createForPost(type);
	            
	            Request request = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), 
	                    type, title, image, url, description, object, new Request.Callback() {
	                @Override 
	                public void onCompleted(Response response) {
	                    FacebookRequestError error = response.getError();
	                    if (error ==  null) {
	                    	String oid = (String)response.getGraphObject().getProperty("id");
	                    	// The action type, e.g. "game:complete", whose property named after the
	                    	// object's type holds its id. It is posted only after the object is
	                    	// created, because it uses the id from that response.
	                    	String actionType = namespace + ":" + action;
	                    	final OpenGraphAction graphAction = OpenGraphAction.Factory.createForPost(actionType);
	                    	// For example, simpletype "level" and object id "123" give the action
	                    	// the property level=123.
	                    	graphAction.setProperty(simpletype, oid);
	                    	
	                    	Request request = Request.newPostOpenGraphActionRequest(Session.getActiveSession(), graphAction, new Request.Callback() {
								@Override 
								public void onCompleted(Response response) {
									FacebookRequestError error = response.getError();
									if (error ==  null) {
										MoaiLog.i("Successfully posted a story!");
									} else {
										MoaiLog.i("Failed to post a story. Error: "+ error);
									}
								}
							});
	                    	
	                    	// Both requests run on the UI thread; their outcome is only logged,
	                    	// never passed to native code.
	                    	MoaiFacebook.sActivity.runOnUiThread( new Runnable() {
	                            @Override
	                            public void run() {
	                                request.executeAsync();
	                            }                               
	                        });
	                    	
	                    } else {
	                    	MoaiLog.i("Error posting the Open Graph Object to the Object API: (Error code: "+error.getErrorCode()+")");
	                    }
	                }
	            });
	            
	            MoaiFacebook.sActivity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        request.executeAsync();
                    }                               
                });

	    	}
	    }    
	}	
	
	public void share (final String link, final String name, final String caption,
			final String picture, final String linkDescripton) {
		if (isAuthenticated()) {
			MoaiFacebook.sActivity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					FacebookDialog.ShareDialogBuilder shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(MoaiFacebook.sActivity);
					// The first builder only tests whether the native share dialog can be shown,
					// and a new one is built for the real dialog. linkDescripton is used only by
					// the feed fallback.
					if(shareDialogBuilder.canPresent()){
						shareDialogBuilder = new FacebookDialog.ShareDialogBuilder(MoaiFacebook.sActivity);
						shareDialogBuilder.setApplicationName("Pridefest");
						shareDialogBuilder.setName(name);
						shareDialogBuilder.setCaption(caption);
						shareDialogBuilder.setPicture(picture);
						shareDialogBuilder.setLink(link);	
						FacebookDialog shareDialog = shareDialogBuilder.build();
		
						shareDialog.present();
					}else{
						// Native share dialog unavailable, fall back to the web feed dialog
						publishFeedDialog(link, name, caption, picture, linkDescripton);
					}
				}
			});
		}
	}
	
	/**
	 * Shows the web feed dialog with the share fields mapped to the feed's name, caption,
	 * description, link and picture keys; it runs on the UI thread because share calls it from its
	 * runnable.
	 */
	private void publishFeedDialog(String link, String name, String caption, 
			String picture, String linkDescripton) {
	    Bundle params = new Bundle();
	    params.putString("name", name);
	    params.putString("caption", caption);
	    params.putString("description", linkDescripton);
	    params.putString("link", link);
	    params.putString("picture", picture);

	    WebDialog feedDialog = ( new WebDialog.FeedDialogBuilder(MoaiFacebook.sActivity,
	        Session.getActiveSession(),params)).build();
	    feedDialog.show();
	    
	}
	
	/**
	 * Opens the web requests dialog with message and title; the listener handles cancel and
	 * success but passes neither result on to native code.
	 */
	public void request(final  String message, final String title) {
		if (isAuthenticated()) {
			final Bundle params = new Bundle();
			params.putString("message",message);
			params.putString("title",title);
			MoaiFacebook.sActivity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					WebDialog requestsDialog = (
					        new WebDialog.RequestsDialogBuilder(MoaiFacebook.sActivity,
					                Session.getActiveSession(),
					                params))
					                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

					                    @Override
					                    public void onComplete(Bundle values,
					                        FacebookException error) {
					                        if (error != null) {
					                            if (error instanceof FacebookOperationCanceledException) {
					                                //Request cancelled
					                            }
					                        } else {
					                            values.getString("request");
					                        }
					                    }
					                }) 
					                .build();
					    requestsDialog.show();
				}
			});
		}
	}

	public String getImageUrl(){
		return _imageUrl;
	}

	protected static native void AKUNotifyFacebookInviteCallback (MoaiFacebookUser user, String error);
	protected static native void AKUNotifyFacebookImageCallback (MoaiFacebookUser user, String error);
	protected static native void AKUNotifyFacebookFriendCallback (MoaiFacebookUser user, Object[] friends);
}
