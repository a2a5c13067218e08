/*
 * Manages the license for one product and SKU on the client. init gets a manager from the shared
 * controller, using a key built from the lock type, custom lock and info directory, then registers
 * an internal state listener and loads the product info. aquire runs check, which reloads the
 * product info, takes the feedback lock and, for license-server products, checks out a networked
 * license through checkout. release checks that license back in and detaches the listeners.
 * productInfo, license, licensed and licServerType are shared state: checkProductInfo rewrites
 * them, and the wizard callbacks and listener events trigger that refresh too. init must run
 * before any method that uses slipManager.
 */
package com.tormevo.sanctuary.internal.client;

import com.tormevo.sanctuary.c8.EventHandler;
import com.tormevo.sanctuary.c8.INetworkedLicenseChangeListener;
import com.tormevo.sanctuary.c8.IProductChangeListener;
import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.c8.ServerHeartbeat;
import com.tormevo.sanctuary.client.ClientListener;
import com.tormevo.sanctuary.client.IFeedback;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.InternalLicenseStateChangeListener;
import com.tormevo.sanctuary.client.LicenseStateChangeListener;
import com.tormevo.sanctuary.client.gateway.BaseLicenseStateChangeListener;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestor;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestorEventHandler;
import com.tormevo.sanctuary.client.gateway.InternalLicenseStateManager;
import com.tormevo.sanctuary.client.gateway.LcFeatureKey;
import com.tormevo.sanctuary.client.gateway.LicensePreferences;
import com.tormevo.sanctuary.client.gateway.LicenseStateChangeManager;
import com.tormevo.sanctuary.client.gateway.ServerReconnectJob;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.model.SanctLicenseController;

import java.io.File;
import java.net.InetAddress;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Only the four listener add and remove methods are synchronized; every other field is read and
 * written without locking.
 */
public class EclipseLicenseProduct implements ILicenseable {
	
	private SanctLicenseController controller;
	private SanctLicenseManager slipManager;
	private EventHandler handler;
	private ClientListener listener;
	private Product productInfo;
	private int productId;
	private int skuId;
	private SlmKey slipManagerKey;
	private int roleId;
	private File rootDir;
	private File licenseDir;
	/**
	 * Set at the end of each full check; later checks return at once unless forced.
	 */
	private boolean checked;
	private boolean isProductListening;
	private boolean isNetworkedLicenseListening;
	/**
	 * A one-shot flag: aquire honours it and then clears it on every call.
	 */
	private boolean forceNextCheck;
	/**
	 * Recomputed from the manager's isActive in checkProductInfo; cleared by a failed networked
	 * check, by release and by both invalidateLicense methods.
	 */
	private boolean licensed;
	private NetworkedLicense license;
	/**
	 * -1 means no license server. checkProductInfo overwrites it from the product's server type,
	 * and usingLicenseServer tests only against -1.
	 */
	private int licServerType = -1;
	private int lockType = 1;
	private File commonDir;
	private LicenseStateChangeListener stateChangeListener;
	/**
	 * These two flags are set once the internal listener is registered, and nothing in this class
	 * clears them.
	 */
	private boolean internalNetworkListenerAdded;
	private boolean internalProductListenerAdded;
	/**
	 * Cleared at the start of each check and by invalidateLicense(); only
	 * invalidateLicense(boolean) can set it to true.
	 */
	private boolean manualCheckin;
	private boolean uiSupported;
	private boolean isSkuless;
	private LcFeatureKey feedbackOwner;        // The current owner of the feedback window
	private long lastInactiveMessage;          // The time in milliseconds of the last message sent about product inactivation
	/**
	 * Together with feedbackOwner, lets a single feature key own the feedback window; other keys
	 * are refused until the owner releases it.
	 */
	private boolean feedbackLock;
	
	/**
	 * All other fields keep their defaults; the no-argument form sets UI support on and leaves
	 * isSkuless false.
	 */
	public EclipseLicenseProduct( boolean isUiSupported, boolean isSkuless ) {
		this.uiSupported = isUiSupported;
		this.isSkuless = isSkuless;
	}
	
	public EclipseLicenseProduct() { 
		this.uiSupported = true;
	}
	
	public SanctLicenseManager getSlipManager() {
		return this.slipManager;
	}
	
	public int getCallerProduct() {
		return this.productId;
	}
	
	public int getCallerSku() {
		return this.skuId;
	}
	
	public void setCallerProduct( int productId ) {
		this.productId = productId;
	}
	
	public void setCallerSku( int skuId ) {
		this.skuId = skuId;
	}
	
	public int getRoleId() {
		return this.roleId;
	}
	
	/**
	 * Returns the certificate attribute for license-server products and the suite attribute
	 * otherwise; returns null until product info has been loaded.
	 */
	public String getSuiteId() {
		if( this.productInfo == null ) return null;
		
		if( usingLicenseServer() ) 
			return this.productInfo.getCustomAttributeValue( CERTIFICATE_ID_ATTRIBUTE );
		return this.productInfo.getCustomAttributeValue( CUSTOM_SUITE_ID_ATTRIBUTE );
	}
	
	public void setEventHandler( EventHandler handler ) {
		this.handler = handler;
	}
	
	/**
	 * Lazily installs DefaultEventHandler, so checkout always passes a non-null handler to
	 * createLicense.
	 */
	public EventHandler getEventHandler() {
		if( this.handler == null ) {
			this.handler = new DefaultEventHandler();
		}
		return this.handler;
	}
	
	public void setClientListener( ClientListener listener ) {
		this.listener = listener;
	}
	
	public ClientListener getClientListener() {
		if( this.listener == null ) {
			this.listener = new DefaultClientListener();
		}
		
		return this.listener;
	}
	
	/**
	 * Any exception during setup, including a SanctException, is rethrown as a new SanctException
	 * that carries only the localized message.
	 */
	public void init( int productId, int skuId, int lockType, String customLock, File infoDir, File rootDir, File licenseDir) throws SanctException {
		
		this.productId = productId;
		this.skuId = skuId;
		this.licenseDir = licenseDir;
		this.rootDir = rootDir;
		this.lockType = lockType;
		licensed = false;
		
		try {
			//User level, use the controller to get managers
			this.controller = SanctLicenseController.getInstance();
			
			this.slipManagerKey = new SlmKey( lockType, customLock, infoDir );
			// The same key is passed later to every requestLicense call, so the wizard works
			// against this manager's configuration.
			this.slipManager = this.controller.getManager( this.slipManagerKey );
			// One listener instance serves both the product registration here and the networked
			// registration in checkout.
			if ( stateChangeListener == null )
			{
				stateChangeListener = new MyStateChangeListener();
			}
			// install the product change listener
			if ( !internalProductListenerAdded )
			{
				addProductChangeListener(stateChangeListener);
				internalProductListenerAdded = true;
			}

			// initialize the product info
			checkProductInfo();
			
		} catch ( Exception e ) {
			throw new SanctException( e.getLocalizedMessage() );
		}
	}
	
	
	public Product getProductInfo() {
		return productInfo;
	}
	
	public void setLockType( int lockType ) {
		this.lockType = lockType;
	}
	
	/**
	 * The check is forced if the caller asks or a forced check was pending; the pending flag is
	 * cleared either way, and the result is whatever licensed holds after check.
	 */
	public boolean aquire( IFeedback feedback, boolean forceCheck ) {
		check( feedback, forceCheck || isForceNextCheck() );
		forceNextCheck = false;
		return licensed;
	}
	
	/**
	 * Checks in the license, frees the feedback lock if this key owns it, and removes the internal
	 * listener before handling the global listener.
	 */
	public void release() {
		
		if( license != null) {
			license.checkin();
		}
		
		licensed = false;
		
		releaseFeedbackLock( new LcFeatureKey( productId, skuId ) );
		
		//stop listening for product info changes
        if(stateChangeListener != null) {
        	this.removeNetworkedLicenseChangeListener( stateChangeListener );
            removeProductChangeListener(stateChangeListener);
        }
		//if the lsmgr is still connected
		//then delay the release
		LicenseStateChangeManager manager = LicenseStateChangeManager.getInstance();
		LcFeatureKey key = new LcFeatureKey( productId, skuId );
		BaseLicenseStateChangeListener remoteListener = manager.getChangeListener(key);
		// The global listener for this key is detached only when it has no connectors left; while
		// connectors remain it stays registered with the manager and the license.
		if (remoteListener != null && remoteListener.getTotalConnectors() <= 0) {
			// remove manager listener.
			manager.removeChangeListener(key);
			// remove it from licensing
			removeNetworkedLicenseChangeListener(remoteListener);
			removeProductChangeListener(remoteListener);
		}
		
		
	}
	
	public String getUserName() {
		String userName = null;
		if( this.license != null )
			userName = this.license.getCoUserName();
		
		return userName;
	}
	
	/**
	 * Uses the license's own borrowing time when it is positive and falls back to the product's
	 * borrowed millis otherwise; returns 0 when there is no license.
	 */
	public long getBorrowingLeft() {
		long remaining = 0;
		if( this.license != null ) {
			remaining = this.license.getBorrowingLeft() > 0 ? this.license.getBorrowingLeft() : this.productInfo.getBorrowedMillisLeft();
		}
		
		return remaining;
	}
	
	public String getNetworkedLicenseErrorMessage() {
		
		// An exact-date enterprise product with zero or fewer days left reports the expired
		// message ahead of any license error.
		if ( productInfo.isEnterpriseInfoExactDate() && productInfo.getDaysLeft() <= 0)
			return ILicenseable.CLIENT_LIC_EXPIRED;
		
		if( this.license != null ) {
			return this.license.getErrorMessage();
		}
		
		return null;
	}
	
	/**
	 * The global variant wraps the manager's global request handler, so both this instance's
	 * refresh and the global callbacks run.
	 */
	public int requestLicenseInformation( IFeedback feedback, boolean useGlobalHandler ) {
		ILicenseRequestorEventHandler handler = null;
		if( useGlobalHandler )
			handler = new LicenseRequestorEventHandler( 
					LicenseStateChangeManager.getInstance().getGlobalLicenseRequestHandler() 
					);
		else
			handler = new LicenseRequestorEventHandler();
		
		return requestLicenseInformation( feedback, handler );
	}
	
	public int requestLicenseInformation( IFeedback feedback ) {
		return this.requestLicenseInformation( feedback, true );
	}

	/**
	 * With a license server and an existing license, no wizard is shown: a reconnect job is
	 * scheduled, 0 is returned at once, and the outcome arrives later through handler.
	 */
	private int requestLicenseInformation( IFeedback feedback, ILicenseRequestorEventHandler handler ) {
		
		int rc = 0;
		
		try {
			if( license != null && usingLicenseServer() ) {
				scheduleReconnectJob( handler );
				return 0;
			}
			
			//call the wizard factory and get the wizard
			ILicenseRequestor r = ILicenseRequestor.Utility.createLicenseRequestor( uiSupported );
			if ( r != null ) {
				
				//call the wizard
				r.requestLicense( productId, skuId, roleId, rootDir, licenseDir, commonDir, false, null, slipManagerKey, handler, TYPE_REGISTRATION );   
			} else {
				// CODE_CLIENT_WIZARD_FAILURE covers both a missing requestor and any exception.
				rc = CODE_CLIENT_WIZARD_FAILURE;
			}
		} catch( Exception ex ) {
			// Feedback gets CLIENT_WIZARD_FAILURE as text when the exception has no message; a
			// null feedback only changes the return code.
			if( feedback != null ) {
				String message = ex.getLocalizedMessage() == null ? CLIENT_WIZARD_FAILURE : ex.getLocalizedMessage();
				feedback.error(message, CODE_CLIENT_WIZARD_FAILURE );
			}
			rc = CODE_CLIENT_WIZARD_FAILURE;
		}
		
		return rc;
	}
	
	public int requestLicenseUpdate( IFeedback feedback ) {
		return this.requestLicenseUpdate( feedback, true );
	}
	
	public int requestLicenseUpdate( IFeedback feedback, boolean useGlobalHandler ) {
		int wizardType = TYPE_UPDATE;
		LicensePreferences prefs = SanctLicenseController.getInstance().getPreferences();
		// TYPE_UPDATE is used unless preferences exist and disable background running, in which
		// case TYPE_UPDATE_WITH_PROGRESS is used.
		if( prefs != null && !prefs.checkRunInBackground() )
			wizardType = TYPE_UPDATE_WITH_PROGRESS;
		
		return requestLicenseUpdate( feedback, wizardType, useGlobalHandler );
	}
	
	private int requestLicenseUpdate( IFeedback feedback, int wizardType, boolean useGlobalHandler ) {
		int rc = 0;
		
		try{
			ILicenseRequestorEventHandler handler = null;
			if( useGlobalHandler )
				handler = new LicenseRequestorEventHandler( 
						LicenseStateChangeManager.getInstance().getGlobalLicenseRequestHandler() 
						);
			else
				handler = new LicenseRequestorEventHandler();

			//call the wizard factory and get the wizard
			ILicenseRequestor r = ILicenseRequestor.Utility.createLicenseRequestor( uiSupported );
			if ( r != null ) {
				// Server products pass their certificate id and local products their serial. A
				// missing or empty id, or a null serial, passes null instead of a one-element
				// array.
				if( this.usingLicenseServer() ) {
					String id = this.productInfo.getCustomAttributeValue( CERTIFICATE_ID_ATTRIBUTE );
					String[] certificates = null;
					if( id != null && !"".equals( id ) )
						certificates = new String[]{ id };
					
					r.requestLicense( productId, skuId, roleId, rootDir, licenseDir, commonDir, false, certificates, slipManagerKey, handler, wizardType );
					
				} else {
					SerialNumber sn = this.productInfo.getSerial();
					String[] serials = null;
					if( sn != null )
						serials = new String[]{ sn.getSerial() };
					
					r.requestLicense( productId, skuId, roleId, rootDir, licenseDir, commonDir, false, serials, slipManagerKey, handler, wizardType );
				}
				
			} else {
				rc = CODE_CLIENT_WIZARD_FAILURE;
			}
		} catch( Exception ex ) {
			if( feedback != null ) {
				String message = ex.getLocalizedMessage() == null ? CLIENT_UPDATE_FAILURE : ex.getLocalizedMessage();
				feedback.error(message, CODE_CLIENT_WIZARD_FAILURE );
			}
			rc = CODE_CLIENT_WIZARD_FAILURE;
		}
		
		return rc;
	}

	/**
	 * The done callback maps status code 0 to finish and any other code to error; a null result
	 * calls neither.
	 */
	private void scheduleReconnectJob( final ILicenseRequestorEventHandler handler ) {
		ServerReconnectJob job = new ServerReconnectJob( this, license, productId, skuId, Messages.EclipseLicenseProduct_blsConnectMsg );
	
		job.addJobChangeListener( new JobChangeAdapter(){
		    public void done( IJobChangeEvent event ) {
		    	IStatus status = event.getResult();
		    	if( status != null ) {
		    		if( status.getCode() == 0 )
		    			handler.finish();
		    		else
		    			handler.error();
		    	}
		    }
		} );

		// A delay of 0 queues the job to run as soon as the job framework allows.
		job.schedule( 0 );
	}
	
	public boolean usingLicenseServer() {
		if ( licServerType != -1 )
			return true;
		else
			return false;
	}
	
	
	/**
	 * Returns the empty string for any server type other than 1 or 0, including -1.
	 */
	public String getLicServerName() {
		String name = "";
		
		if( usingFlexLM() ) {
			name = "FLEXlm";
		} else if( usingBelise() ) {
			name = "ELC";
		}
		
		return name;
	}
	
	public boolean usingFlexLM() {
		if ( licServerType == 1 )
			return true;
		else
			return false;
	}
	
	public boolean usingBelise() {
		if ( licServerType == 0 )
			return true;
		else
			return false;
	}
	
	public String getCustomValue( String key ) {
		return productInfo == null ? null : productInfo.getCustomAttributeValue( key );
	}


	/**
	 * The listening flag records only the latest add, so a failed add sets it false even after an
	 * earlier success. With no license the method returns false and leaves the flag unchanged.
	 */
	public synchronized boolean addNetworkedLicenseChangeListener(
			INetworkedLicenseChangeListener listener) {
		boolean success = false;
		
		if( license != null && listener != null ) {
			success = license.addListener(listener);
			isNetworkedLicenseListening = success;
		}
		
		return success;
	}
	
	
	/**
	 * The flag is cleared even when no license exists and nothing was removed.
	 */
	public synchronized void removeNetworkedLicenseChangeListener(
			INetworkedLicenseChangeListener listener) {
		
		if( license != null && listener != null )
			license.removeListener( listener );
		
		isNetworkedLicenseListening = false;
	}
	
	
	public boolean isLicensed() {
		return licensed;
	}

	public void setForceNextCheck( boolean value ) {
		forceNextCheck = value;
	}
	
	public boolean isForceNextCheck() {
		return forceNextCheck;
	}
	
	/**
	 * Asks the manager afresh instead of using cached productInfo; temporary or naggy products
	 * count as invalid.
	 */
	public boolean isLocalLicenseValid() {
		Product info = this.slipManager.getProductInfo( productId, skuId );
		if( info == null ) return false;
		
		if( ( info.isTemporary() ) || info.isNaggy() ) {
			return false;
		}
		return true;
	}
	
	public void invalidateLicense() {
		this.licensed = false;
		manualCheckin = false;
	}

	public boolean isTrialLicense() {
		if ( productInfo != null && productInfo.isTrial() )
			return true;
		else
			return false;
	}
	
	public boolean isTermLicense() {
		if ( productInfo != null && productInfo.isTerm() && !productInfo.isEnterpriseInfo() )
			return true;
		else
			return false;
	}
	
	public boolean isNaggingLicense() {
		if ( productInfo != null && productInfo.isNaggy() )
			return true;
		else
			return false;
	}
	
	public boolean isUpdateableLicense() {
		if ( productInfo != null && productInfo.isUpdateable() )
			return true;
		else
			return false;
	}
	
	public int getDaysLeft() {
		if ( productInfo != null )
			return productInfo.getDaysLeft();
		else
			return 0;
	}
	
	/**
	 * Reports days only for a temporary product the manager still treats as active. For example, a
	 * temporary, active product with 3 days left gives 3; an inactive one gives 0.
	 */
	public int getGracePeriod() {
		int grace = 0;
		if ( productInfo != null && productInfo.isTemporary() && slipManager.isActive( productInfo ) ) {
			grace = productInfo.getDaysLeft();
		}
		return grace;
	}
	
	/**
	 * Stores the default listener if none was set, so later calls reuse it.
	 */
	public void handleLicensingError( String errorMsg, long remainingTime, boolean isBorrowing ) {
		this.listener = this.getClientListener();
		this.listener.handleLicensingError( errorMsg, remainingTime, isBorrowing );
	}
	
	public ILicenseable[] getChildren() {
		return EMPTY_ARRAY;
	}
	
	//  ----------------- The following are private and utility methods   -------------------  //
	
	private static final ILicenseable[] EMPTY_ARRAY = new ILicenseable[ 0 ];
	/**
	 * The key and default value for the grace-period custom attribute that checkout fills in. The
	 * default is the string of 5 × 1000 × 60, that is "300000".
	 */
	private static final String gracePeriod;
	private static final String defaultGracePeriod;
	static {
		gracePeriod = "rmtm"; //$NON-NLS-1$
		defaultGracePeriod	= Long.toString( 5L * ( 1000L * 60L ) );
	}
	/**
	 * Substituted for a null update level on either side of the comparison, so two nulls compare
	 * equal.
	 */
	private static final String  DEFAULT_UPDATE_LEVEL = "0.0";

	// this looks at is already checked if need to recheck. Does the networked check
	private void check( IFeedback feedbackWindow, boolean isForceCheck ) {
		// Cleared even when the cached result is returned.
		manualCheckin = false;
		if( checked && ! isForceCheck ) return;
    	    	    	
		this.checkProductInfo();
		
		LcFeatureKey key = new LcFeatureKey( this.productId, this.skuId );
		// The lock is tried on every full check and is not released here; only an owning key shows
		// feedback, and release frees it.
		boolean aquired = aquireFeedbackLock( key );

		if( productInfo == null ) {
			if( feedbackWindow != null && aquired )
				feedbackWindow.errorMissingKey();
		} else {
			// Local licenses rely solely on the isActive result already stored by
			// checkProductInfo.
			if( usingLicenseServer() ) {
				this.checkNetworked( feedbackWindow, aquired );
	    	} 
		}
    	
		checked = true;
	}
    
	/** 
	 * Allows the same feedback lock owner to acquire the feedback lock.
	 * @param owner The owner of the feedback lock
	 * @return true if the lock was acquired, false otherwise.
	 */
	public boolean aquireFeedbackLock( LcFeatureKey owner ) {
		
		// The first caller takes ownership. The same key, matched by equals, gets true again,
		// while a different key gets false until the owner releases.
		if( !feedbackLock && this.feedbackOwner == null ) {
			feedbackLock = true;
			feedbackOwner = owner;
		}
		
		return isFeedbackLockOwner( owner );
	}
	
	/** 
	 * Release the feedback lock.
	 * @param owner The owner of the feedback lock
	 */
	public void releaseFeedbackLock( LcFeatureKey owner ) {
		// A call from a non-owner or with a null key does nothing.
		if( feedbackLock && owner != null && owner.equals( feedbackOwner ) ) {
			feedbackLock = false;
			feedbackOwner = null;
		}
	}
	
	/**
	 * Check to see if the given owner is the expected lock owner.
	 * @param owner The owner of the feedback lock
	 * @return true if owner is the lock owner. Otherwise, false.
	 */
	public boolean isFeedbackLockOwner( LcFeatureKey owner ) {
		if( feedbackLock && owner != null && owner.equals( feedbackOwner ) ) {
			return true;
		}
		return false;
	}
	
	private void checkProductInfo() {
		
		// Overwrites productInfo on every call, possibly with null, in which case licensed becomes
		// false.
		this.productInfo = this.slipManager.getProductInfo( productId, skuId );
		
		// The common directory is used when roleId is above -1 and the directory is set, otherwise
		// licenseDir if it is set; with neither, finalization is skipped.
		if( productInfo != null ) {
			//get the license keys
			if ( roleId > -1 && commonDir != null ) { 
				
				this.slipManager.finalizeProductInfo( commonDir, productInfo );
				
			} else if ( licenseDir != null ) {
				
				this.slipManager.finalizeProductInfo( licenseDir, productInfo );
			}
			
			//get server type
			licServerType = productInfo.getLserverType();
			
			licensed = this.slipManager.isActive( productInfo );
			
		} else {
			licensed = false;
		}

	}
	
	private void checkNetworked( IFeedback feedbackWindow, boolean feedbackLocked ) {
		
		
		// An inactive product fails before any checkout and without feedback.
		if( !this.slipManager.isActive( productInfo ) ) {
			licensed = false;
			return;
		}
		
		int status = this.checkout();
		
		int connStatus = productInfo.getLserverStatus();
		// When the server status is not 1 but borrowed time remains, a borrowed-use notice
		// replaces any error and licensed keeps its earlier value. This applies only when feedback
		// exists and is locked.
		if ( connStatus != 1 && license != null && productInfo.getBorrowedMillisLeft() > 0
				&& feedbackWindow != null && feedbackLocked ) {
			feedbackWindow.infoBorrowedLicenseInUse( productInfo.getBorrowedMillisLeft() );
			return;
		}
		
		if( status != 0 ) {
			licensed = false;
			
			// Message precedence is the license's own message, then the manager's text for the
			// status, with the holder appended. For example, user "a" with an empty host gives " (
			// a@" plus the local host name and " )".
			String errorMsg = ILicenseable.CLIENT_INTERNAL_ERROR;
			
			if( license != null ) {
				
				errorMsg = license.getErrorMessage();
				
			} else if( this.slipManager != null ) {
				if ( productInfo.getLicense() == null ) {
					errorMsg = this.slipManager.getNetworkedErrorMsg( status );
				} else {
					String host = productInfo.getLicense().getCoHostName();
					String user = productInfo.getLicense().getCoUserName();
					
					errorMsg = this.slipManager.getNetworkedErrorMsg( status );
					
					if ( user != null || host != null ) {
						if ( host == null || host.equals( "" ) ) host = EclipseLicenseProduct.getLocalhostName(); //$NON-NLS-1$
						if ( user == null ) user = ""; //$NON-NLS-1$
						errorMsg += " ( " + user + "@" + host + " )"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
			}
			// Without a license object, feedback receives error code 0.
			int errorCode = ( license == null ? 0 : license.getErrorCode() );
			if( feedbackWindow != null && feedbackLocked ) { 
				feedbackWindow.error( errorMsg, errorCode, true );
			}
		}
		
	}

	/**
	 * Falls back to "localhost" if the host name lookup throws.
	 */
	private static String getLocalhostName() {
		String address;
		try {
			address = InetAddress.getLocalHost().getHostName();
		} catch( Exception e ) {
			address = "localhost"; //$NON-NLS-1$
		}
		return address;
	}
	
	/**
	 * Returns 21 if license creation throws, 10 if it yields null, and otherwise the license's own
	 * checkout status. The created license is kept and reused on later calls.
	 */
	private int checkout() {
		handler = getEventHandler();
		
		// apply the default grace period when none is set
		String gp = productInfo.getCustomAttributeValue( EclipseLicenseProduct.gracePeriod );
		// A value of "0" is treated like a missing attribute and replaced by the default.
		if ( gp == null || gp.equals( "0" ) ) {
			productInfo.setCustomAttribute( EclipseLicenseProduct.gracePeriod, EclipseLicenseProduct.defaultGracePeriod );
		}
		
		// create the license
		if( license == null ) {
			try {
				// The borrow flag passed to createLicense is true only when the product still has
				// borrowed millis left.
				license = this.slipManager.createLicense( productInfo, handler, productInfo.getBorrowedMillisLeft() > 0 );
			} catch ( SanctException e ) {
				return 21;
			}
		}

		if( license == null ) {
			return 10;
		}
		
		// install license in product info
		if ( productInfo.getLicense() == null ) {
			// install the license
			productInfo.setLicense( license );
		}
		
		if( stateChangeListener == null ) {
			stateChangeListener = new MyStateChangeListener();
		}
		
		// install the reconnect listener
		if ( !internalNetworkListenerAdded )
		{
			addNetworkedLicenseChangeListener(stateChangeListener);
			internalNetworkListenerAdded = true;
		}
		
		return license.checkout();
		
	}
	
	/**
	 * Each callback except cancel refreshes product info before forwarding to the wrapped handler;
	 * with the no-argument constructor nothing is forwarded.
	 */
	class LicenseRequestorEventHandler implements ILicenseRequestorEventHandler {

		private ILicenseRequestorEventHandler clientHandler;
		
		public LicenseRequestorEventHandler( ILicenseRequestorEventHandler clientHandler ) {
			this.clientHandler = clientHandler;
		}

		public LicenseRequestorEventHandler() {	}
		
		public void cancel() {
			if( clientHandler != null )
				this.clientHandler.cancel();
		}

		public void finish() {
			checkProductInfo();
			if( clientHandler != null )
				this.clientHandler.finish();
		}

		public void finishWithoutRequestingRestart() {
			checkProductInfo();
			if( clientHandler != null )
				this.clientHandler.finishWithoutRequestingRestart();
		}

		public void error() {
			checkProductInfo();
			if( clientHandler != null )
				this.clientHandler.error();
		}

		public void error( String errorMsg ) {
			checkProductInfo();
			if( clientHandler != null )
				this.clientHandler.error( errorMsg );
			
		}

		public void finish( String updateLevel ) {
			checkProductInfo();
			if( clientHandler != null )
				this.clientHandler.finish( updateLevel );
			
		}

		public void registerLater() {
			checkProductInfo();
			if( clientHandler != null )
				this.clientHandler.registerLater();
		}

	}
	
	/**
	 * Same flag semantics as the networked variant, but applied to the manager.
	 */
	public synchronized boolean addProductChangeListener(
			IProductChangeListener listener) {
		boolean success = false;
		
		if( slipManager != null && listener != null ) {
			success = slipManager.addListener( listener );
			isProductListening = success;
		}
		
		return success;
	}

	public synchronized void removeProductChangeListener(
			IProductChangeListener listener) {
		
		if( slipManager != null && listener != null )
			slipManager.removeListener( listener );
		
		isProductListening = false;
	}
	
	/**
	 * Prefers the short label attribute and falls back to the product id label; returns "" when no
	 * product info is loaded.
	 */
	public String getProductName() {
		
		String title = ""; //$NON-NLS-1$
		
		if ( productInfo != null )
		{
			title = productInfo.getCustomAttributeValue( "ShortProductIdLabel" );
			if (title == null)
			{
				title = productInfo.getProductIdLabel();
			}
		}
		
		return title;
	}
	
	/**
	 * The timestamp is recorded even when no feedback is given.
	 */
	public void newInactiveLicenseMessage( IFeedback feedback, String message ) {
		if( feedback != null )
			feedback.infoLicenseInactive( message );
		
		lastInactiveMessage = System.currentTimeMillis();
	}
	
	public long getTimeLastInactiveMessageSent() {
		return lastInactiveMessage;
	}
	
	//change listener 
	private class MyStateChangeListener implements LicenseStateChangeListener
	{
		
		public MyStateChangeListener(  ) {
		
		}
		
		/**
		 * Ignores events for other products. On an update-level mismatch, refreshes the license
		 * with this instance's product info and uses it. For enterprise products, events 1–4 and 6
		 * mark the heartbeat a success, 5 a failure, and others leave it unchanged; every matching
		 * event is then forwarded.
		 */
		public void handleEvent(int event, int eventType, NetworkedLicense license, ServerHeartbeat heartbeat)
		{
			Product p = license.getProductInfo();
			if (! (p.getProductId() == productInfo.getProductId() && p.getSkuId() == productInfo.getSkuId())  ) {
				return;
			}
			
			boolean lvlChanged = false;
			String u1 = p.getCurrentUpdateLevel();
			if (u1 == null) u1 = DEFAULT_UPDATE_LEVEL;
			String u2 = productInfo.getCurrentUpdateLevel();
			if (u2 == null) u2 = DEFAULT_UPDATE_LEVEL;
			if ( !(u1.equals(u2)) ) lvlChanged = true;
			
			if (lvlChanged) {
				p = productInfo;
				license.refresh( p );
			}
			
			if ( p != null && p.isEnterpriseInfo() ) {
				switch (event)
				{
					case 1:
					case 2:
					case 3:
					case 4:
					case 6:
						p.setCustomAttribute( InternalLicenseStateChangeListener.ATTR_HEARTBEAT_ACTIVE, InternalLicenseStateChangeListener.HB_SUCCESS );
						break;
					case 5:
						p.setCustomAttribute( InternalLicenseStateChangeListener.ATTR_HEARTBEAT_ACTIVE, InternalLicenseStateChangeListener.HB_FAILURE );
						break;
				}
			}
			
			this.fireEvent(event);
		}

		/**
		 * Caches a matching product as the new productInfo, but forwards the event for any
		 * product.
		 */
		public void handleEvent(int event, Product product)
		{
			if ( product.getProductId() == productId && product.getSkuId() == skuId )
				productInfo = product;
			
			this.fireEvent( event );
		}
		/**
		 * The forwarded event is dropped if the controller has no state manager.
		 */
		private void fireEvent( int event  ) {
			InternalLicenseStateManager mgr = SanctLicenseController.getInstance().getStateManager();
			if (mgr != null) {
				mgr.notifyListeners( event );
			}
		}
		public void handleEventSlipImported() {
			
		}
		public void handleEvent(int event, SerialNumber serial) {
			
		}	
	}

	public boolean manualCheckinOccurred() {
		return manualCheckin;
	}
	
	/**
	 * Unlike invalidateLicense(), this records whether the invalidation came from a manual
	 * check-in.
	 */
	public void invalidateLicense( boolean manualCheckinOccurred ) {
		this.licensed = false;
		this.manualCheckin = manualCheckinOccurred;
	}

	public boolean isListening() {
		
		if( isProductListening || isNetworkedLicenseListening ) 
			return true;
		
		return false;
	}
}
