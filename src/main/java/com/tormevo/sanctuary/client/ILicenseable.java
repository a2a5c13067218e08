package com.tormevo.sanctuary.client;

import com.tormevo.sanctuary.c8.EventHandler;
import com.tormevo.sanctuary.c8.INetworkedLicenseChangeListener;
import com.tormevo.sanctuary.c8.IProductChangeListener;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;

import java.io.File;

/**
 * <code>ILicenseable</code> represents all generic licensing capabilities.
 * These capabilities include, but are not limited to:
 * <ul>
 * <li> Accessing {@link EventHandler EventHandlers}.
 * <li> Accessing state information for a client.
 * <li> Acquiring a license lock.
 * <li> Acquiring specific {@link Product} information, such as <i>isLicensed</i>.
 * </ul>
 * 
 *
 */

public interface ILicenseable {

	/** Request flag for preview */
	public static final int PREVIEW = 8;

	/** Request flag for displaying progress */
	public static final int PROGRESS = 4;

	/** Request type for registration, display no UI */
	public static final int TYPE_REGISTRATION = 1;
	
	/** Request type for update, display no progress */
	public static final int TYPE_UPDATE = 2;

	/** Request type for update, display progress */
	public static final int TYPE_UPDATE_WITH_PROGRESS = 6;

	/** Custom attribute key for the certificate id */
	public static final String CERTIFICATE_ID_ATTRIBUTE = "crtd";

	/** Custom attribute key for the custom suite id */
	public static final String CUSTOM_SUITE_ID_ATTRIBUTE = "csid";

	/** License lock type: user */
	public static final int LOCK_USER = 1;
	
	/** License lock type: user and node */
	public static final int LOCK_USER_NODE = 4;

	/** License lock type: node host */
	public static final int LOCK_NODE_HOST = 5;

	/** License lock type: custom node */
	public static final int LOCK_NODE_CUSTOM = 6;

	/** Result code: the client wizard failed */
	public static final int CODE_CLIENT_WIZARD_FAILURE = -101;

	/** Result code: the suite wizard is in use */
	public static final int CODE_SUITE_WIZARD_IN_USE = -102;

	/** Result code: the suite wizard is not updateable */
	public static final int CODE_SUITE_WIZARD_NOT_UPDATEABLE = -103;

	/** Result code: the wizard licensed the product */
	public static final int CODE_WIZARD_LICENSED = 0;

	/** Prototype for message reported for missing license information */ 
	public static final String CLIENT_MISSING_KEY = Messages.ILicenseable_MissingLicKey;
	
	/** Prototype message reported for using a feature server */ 
	public static final String CLIENT_USING_SERVER = Messages.ILicenseable_UsingLicServer;
	
	/** Prototype message reported for an internal licensing error */ 
	public static final String CLIENT_INTERNAL_ERROR =  Messages.ILicenseable_InternalError;
	
	/** Prototype message reported for any licensing error */ 
	public static final String CLIENT_LIC_ERR0R = Messages.ILicenseable_LicenseError;
	
	/** Prototype message reported for an expired license */ 
	public static final String CLIENT_LIC_EXPIRED = Messages.ILicenseable_LicenseKeyExpired;
	
	/** Message reported when a key expires tomorrow */
	public static final String CLIENT_LIC_EXP_TOMORROW = Messages.ILicenseable_LicenseKeyExpiresTomorrow;
	
	/** Message reported when a key expires in a number of days */ 
	public static final String CLIENT_LIC_EXP_NDAYS = Messages.ILicenseable_LicenseKeyExpiresInDays;
	
	/** Prototype message reported for a messagebox title */ 
	public static final String CLIENT_DIALOG_TITLE =Messages.ILicenseable_TormeVoProductLicensing;

	/** Prototype message reported for an expired ms trial */ 
	public static final String CLIENT_LIC_EXP_NMIN = Messages.ILicenseable_LicenseExpiresInMin;

	/** Prototype message reported for a lost server connection */ 
	public static final String CLIENT_NO_CONNECTION = Messages.ILicenseable_ServerConnectionLost;
	
	/** Prototype message reported for an established server connection */ 
	public static final String CLIENT_CONNECTION_OK = Messages.ILicenseable_EstablishedServerConnection;
	
	/** Prototype message reported for an know but unsupported error */ 
	public static final String CLIENT_WIZARD_FAILURE = Messages.ILicenseable_LaunchWizardFailure;
	
	/** Prototype message reported for an know but unsupported error */ 
	public static final String CLIENT_UPDATE_FAILURE = Messages.ILicenseable_UPDATE_FAILURE;
	
	/** Prototype message reported for an know but unsupported error */ 
	public static final String CLIENT_WIZARD_FAILURE_NO_SERIAL = Messages.ILicenseable_NO_SERIAL_NUMBER;
	
	/** Prototype message reported for an know but unsupported error */ 
	public static final String NO_VALID_LM_FOUND = Messages.ILicenseable_no_valid_lm_found;
	
	/**
	 * Get a reference to the SLIP manager from the underlying actor.
	 * @return the SLIP manager from the underlying actor.
	 */
	public SanctLicenseManager getSlipManager();
	/**
	 * Return the product Id that is requesting a license.
	 * 
	 * @return The product Id that is requesting a license.
	 */
	public int getCallerProduct();
	
	/**
	 * Return the sku Id that is requesting a license.
	 * 
	 * @return The sku Id that is requesting a license.
	 */
	public int getCallerSku();
	
	/**
	 * Return the role Id that is requesting a license.
	 * 
	 * @return The role Id that is requesting a license.
	 */
	public int getRoleId();
	
	/**
	 * Return the suite Id that is requesting a license.
	 * 
	 * @return The <code>String</code> suite enum that is requesting a license.
	 */
	public String getSuiteId();
	
	/**
	 * Register an event handler.
	 * 
	 * @param eventHandler The event handler to register.
	 */
	public void setEventHandler(EventHandler eventHandler);
	
	/**
	 * Return the event handler associated with this client.
	 * 
	 * @return The event handler for this client.
	 */
	public EventHandler getEventHandler();
	
	/**
	 * Set a listener to be notified of licensing events.
	 * 
	 * @param listener The listener to be attached for future state change notifications.
	 */
	public void setClientListener(ClientListener listener);

	/**
	 * Reports an inactive-license message through the given feedback.
	 */
	public void newInactiveLicenseMessage(IFeedback feedback, String message);

	/**
	 * Reports when the last inactive-license message was sent, for comparison with newer events.
	 */
	public long getTimeLastInactiveMessageSent();

	public boolean manualCheckinOccurred();

	public ClientListener getClientListener();

	/**
	 * Sets up the client with the caller's product, sku, role and suite ids and the install,
	 * license manager and debug directories. Throws SanctException if setup fails.
	 */
	public void init(int productId, int skuId, int roleId, String suiteId, File installDir, File lmPath, File debugDir) throws SanctException;
	
	/**
	 * lockType takes one of the LOCK_* constants: 1 for user, 4 for user and node, 5 for node
	 * host, 6 for custom node. Other values have no named meaning in this interface.
	 */
	public void setLockType(int lockType);
	
	
	/**
	 * Acquires a license lock and reports problems through feedback. uiEnabled says whether a UI
	 * may be shown. The boolean result says whether the lock was obtained.
	 */
	public boolean aquire(IFeedback feedback, boolean uiEnabled);

	/**
	 * Releases what aquire obtained.
	 */
	public void release();

	public boolean isListening();

	/**
	 * The boolean result reports whether the listener was added. It pairs with
	 * removeNetworkedLicenseChangeListener.
	 */
	public boolean addNetworkedLicenseChangeListener(INetworkedLicenseChangeListener listener);

	public void removeNetworkedLicenseChangeListener(INetworkedLicenseChangeListener listener);

	public String getUserName();

	public long getBorrowingLeft();

	public String getNetworkedLicenseErrorMessage();

	/**
	 * Single-argument form of requestLicenseInformation, without the uiEnabled flag.
	 */
	public int requestLicenseInformation(IFeedback feedback);

	/**
	 * uiEnabled says whether a UI may be shown while the request runs. The int result is a status
	 * code for the request.
	 */
	public int requestLicenseInformation(IFeedback feedback, boolean uiEnabled);

	/**
	 * Requests an update of the current license. uiEnabled says whether a UI may be shown.
	 */
	public int requestLicenseUpdate(IFeedback feedback, boolean uiEnabled);

	/**
	 * Form of requestLicenseUpdate without the uiEnabled flag.
	 */
	public int requestLicenseUpdate(IFeedback feedback);

	/**
	 * Reports whether licensing goes through a license server rather than a local license.
	 */
	public boolean usingLicenseServer();

	/**
	 * Name of the license server used for networked licensing.
	 */
	public String getLicServerName();

	/**
	 * Return the product information associated with the client.
	 * 
	 * @return The product information associated with the client.
	 */
	public Product getProductInfo();

	public boolean usingFlexLM();

	public boolean usingBelise();

	/**
	 * Returns <code>true</code> if a valid local product license was found,
	 * <code>false</code> otherwise
	 * 
	 * @return <code>true</code> if a valid local product license was found,
	 *         <code>false</code> otherwise
	 */
	public boolean isLicensed();
	
	/**
	 * Sets whether the next request for license information
	 * should invalidate an existing license and force the product to 
	 * require a license for re-entry into the product.
	 * 
	 * @param forceNextCheck <code>true</code> to force the next check,
	 *         <code>false</code> otherwise
	 */
	public void setForceNextCheck(boolean forceNextCheck);
	
	/**
	 * Returns <code>true</code> if the next request for license information
	 * should invalidate an existing license and force the product to 
	 * require a license for re-entry into the product.
	 * 
	 * @return <code>true</code> if the next request for license information
	 * should invalidate an existing license and force the product to 
	 * require a license for re-entry into the product.
	 */
	public boolean isForceNextCheck();
	
	/**
	 * Invalidate the local license the next time the product is activated.
	 * 
	 * @param forceRecheckNextActivation <code>true</code> if a license check should be 
	 * be performed next time the product coordenator is activated.
	 */
	public void invalidateLicense(boolean forceRecheckNextActivation);

	/**
	 * Invalidate the local license right now.
	 */
	public void invalidateLicense();
	/**
	 * Return <code>true</code> if the license associated with the product 
	 * is a trial or ms license. This result is only valid if the
	 * {@link ILicenseable#isLicensed()} returns <code>true</code>.
	 * 
	 * @return <code>true</code> if the license associated with the product 
	 * is a trial or ms license, <code>false</code> otherwise.
	 */
	public boolean isTrialLicense();

	/**
	 * Return <code>true</code> if the license associated with the product 
	 * is a time based license, or in some cases, a trial or ms license.
	 * This result is only valid if the
	 * {@link ILicenseable#isLicensed()} returns <code>true</code>.
	 * 
	 * @return <code>true</code> if the license associated with the product 
	 * is a time based license,  a trial or ms license, <code>false</code> otherwise.
	 */
	public boolean isTermLicense();

	/**
	 * Return the number of days left in a trial or time based license.
	 * 
	 * @return The number of days left on a trial or time based license.
	 */
	public int getDaysLeft();

	/**
	 * Return the number of minutes left in a minutes license
	 * 
	 * @return The number of minutes left on a minutes license.
	 */
	public int getGracePeriod();

	/**
	 * Return <code>true</code> if the license associated with the product 
	 * is a nagging trial or nagging time based license.
	 * This result is only valid if the
	 * {@link ILicenseable#isLicensed()} returns <code>true</code>.
	 * 
	 * @return <code>true</code> if the license associated with the product 
	 * is a nagging trial or nagging time based license.
	 */
	public boolean isNaggingLicense();
	
	/**
	 * Return <code>true</code> if the license associated with the product 
	 * is a upgradeable.
	 * 
	 * @return <code>true</code> if the license associated with the product 
	 * is a updateable license.
	 */
	public boolean isUpdateableLicense();

	/**
	 * Get the custom value present in the current license, or an empty
	 * string <code>""</code> if that value is not found.
	 * 
	 * @param key The custom key value to match.
	 * @return The custom value present in the current license, or an empty
	 * string <code>""</code> if that value is not found.
	 */
	public String getCustomValue(String key);
	
	/**
	 * Returns the name of the product or <code>null</code>.
	 * 
	 * @return The name of the product or <code>null</code>.

	 */
	public String getProductName();

	/**
	 * Add the product change listener to the list of listeners for the client.
	 * 
	 * @param listener The listener to add to the list of listeners.
	 */
	public boolean addProductChangeListener(IProductChangeListener listener);

	/**
	 * Remove a product change listener from the list of listeners for client.
	 * 
	 * @param listener The listener to remove from the list of listeners.
	 */
	public void removeProductChangeListener(IProductChangeListener listener);

	/**
	 * Reports whether a local license is valid, as distinct from a networked one.
	 */
	public boolean isLocalLicenseValid();
}
