package com.tormevo.sanctuary.client.gateway.model;

import com.tormevo.sanctuary.client.gateway.IDirectoryLocatorService;
import com.tormevo.sanctuary.c8.IESlipRenewalProfile;
import com.tormevo.sanctuary.c8.ILicenseRenewalState;
import com.tormevo.sanctuary.c8.IProductConfigurationItem;
import com.tormevo.sanctuary.c8.LicensePackage;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.ProductConfiguration;
import com.tormevo.sanctuary.c8.SanctEclipseLoader;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.client.gateway.DirectoryLocatorServiceUtility;
import com.tormevo.sanctuary.client.gateway.ILicenseRequestor;
import com.tormevo.sanctuary.client.gateway.InternalLicenseStateManager;
import com.tormevo.sanctuary.client.gateway.LicensePreferences;
import com.tormevo.sanctuary.client.gateway.LmEventHandler;
import com.tormevo.sanctuary.client.gateway.SanctGatewayPlugin;
import com.tormevo.sanctuary.client.gateway.SlmKey;
import com.tormevo.sanctuary.client.gateway.impl.LicenseModelImpl;
import com.tormevo.sanctuary.client.gateway.util.ProductExtensionPointHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 *
 * Note that the default SanctLicenseController instance is 
 * an internal part of the license gateway model. Besides the  
 * non-instance accessor <code>getInstance</code> clients will 
 * need to know some of its methods.
 * <p>
 * This is a control for the license manager model. It holds a static instance.
 * The static instance is only to be created and used to perform a strict 
 * set of actions on behalf of the model.
 *   
 * </p>
 */
@SuppressWarnings("deprecation")
public class SanctLicenseController {

	/*
	 * The ALL_PRODUCT_IDS constant is used to assist the product activation
	 * extension point retrieval (see {@link ProductExtensionPointHelper).  It is 
	 * a placeholder for the case when there is no registered products registered.  
	 * In this case, the entire licenses need to be renewed silently. 
	 */
	private static final int ALL_PRODUCT_IDS = -1;
	
	// The license model descriptor.
	public static final String NAMED_USER_MODEL_DESC = Messages.SanctLicenseController_sanctProductKeys; 
	private static final String NODE_MODEL_DESC = Messages.SanctLicenseController_nlModelDesc; 

	private static final String ESLIP_ERROR_MESSAGE = Messages.SanctLicenseController_eSlipActivationError;
	
	// Button registration position
	private static final int BUTTON_REGISTER_POSITION = 0;

	// The license manager, model and state manager instances.
	private SanctLicenseManager namedUserManager;
	private SlmKey namedUserKey;
	private ILicenseModel model;
	private InternalLicenseStateManager stateManager;
	// map of license managers.
	private Map<SlmKey, SLMModel> managerMap;

	private LmEventHandler handler;

	// The license manager update preferences.
	private LicensePreferences preferences;

	// The license manager startup flag.
	private boolean defaultMgrInitialized = false;
	
	// in case we are left with red x, this will be set to false
	private boolean silentActivationWorkedFine = true;
	// need to continue workbench load even if eslip activation didnt work fine
	private boolean continueAfterESlipFailure = true;

	// Registration url properties.
	private Properties registrationURLProps = null;

	// The static information.
	private static SanctLicenseController instance;
	private static Object lock = new Object();
	private int refCount = 0;
	
	private static Set<SanctLicenseManager> completedSilentActivations = new HashSet<SanctLicenseManager>();

	// The default information directory location.
	private static final String USER_HOME = "user.home"; //$NON-NLS-1$
	private static final String INFO_DIR = ".tormevo"; //$NON-NLS-1$

	private static final String ERROR_LICENSE_DIR_DNE = Messages.SanctLicenseController_noLicenseDir; 

	private static final File DEFAULT_USER_INFO_DIR = new File(System
			.getProperties().getProperty(USER_HOME), INFO_DIR);
	
	private static final String REGISTRATION_URLS_FILENAME = "license-reg.properties"; //$NON-NLS-1$

	/**
	 * Constructs a new instance.
	 */
	private SanctLicenseController() {
	}

	/**
	 * Returns an instance of the SanctLicenseController.
	 * 
	 * @return instance of the SanctLicenseController.
	 */
	public static SanctLicenseController getInstance() {
		// The same lock also guards the named-user reference count.
		synchronized (lock) {
			if (instance == null) {
				instance = new SanctLicenseController();
			}
		}

		return instance;
	}

	/**
	 * Starts up the SLM Gateway and initializes the default license manager or
	 * the node-locked key. The default license manager is associated with the
	 * information directory : USER_HOME/.tormevo.
	 * If a node-locked key is passed in, the license manager that is
	 * associated with this key is returned.
	 * 
	 * @param infoDir
	 *            - The license manager's information directory.
	 * @param rootDir
	 *            - The license manager's installation/root directory.
	 * @param defaultDir
	 *            - The license manager's default directory.
	 * @param lockType
	 *            - The node-locked type (Named User locked is default)
	 * @param customLock
	 *            - The custom node-locked key. 
	 * @return the key associated with this node-locked license manager.
	 * @throws SanctException
	 */
	public synchronized SlmKey start(File infoDir, File rootDir, File defaultDir,
			int lockType, String customLock) throws SanctException {
		// defaultDir must exist. Otherwise nothing is started and SanctException is thrown with
		// the no-license-directory message.
		if (defaultDir != null && defaultDir.exists()) {
			
			// The caller's infoDir is kept as given, possibly null, because the returned SlmKey
			// and the map keys are built from it; the resolved directory only goes to the manager.
			// Two starts with the same arguments therefore land on the same map entry whatever the
			// locator service returns.
			File loadedInfoDir = infoDir;
			// If no info directory is given, get it from the directory locator service.
			if (infoDir == null) {
				infoDir = getLicenseDir(lockType, defaultDir);
			}
			
			File slipImportDir = null;
			// lock type 1 is named user locking
			if (lockType != 1) {
				slipImportDir = getAutoImportSlipDir(true);
			}
			
			// Check for info directory and initialize license manager accordingly.
			if (lockType != 1
					|| (infoDir != null && !DEFAULT_USER_INFO_DIR
							.equals(infoDir))) {
				// If nodeless licensing, add licenses found at the required directory to the license manager,
				initLicenseManager(infoDir, loadedInfoDir, rootDir, defaultDir, slipImportDir, lockType, customLock);
			} else {
				initSingletonLicenseManager(infoDir, loadedInfoDir, rootDir, defaultDir, slipImportDir);
			}

			// Call the event handler.
			if (handler != null) {
				handler.handleStartup();
			}

			/**
			 * Load up the regstration URLs.
			 */
			if (registrationURLProps == null) {
				registrationURLProps = new Properties();
			}

			BufferedInputStream bfis = null;
			try {
				// A missing or unreadable license-reg.properties is ignored. Properties accumulate
				// across starts, and a later file overrides keys already loaded.
				bfis = new BufferedInputStream(new FileInputStream(new File(
						defaultDir, REGISTRATION_URLS_FILENAME)));

				try {
					registrationURLProps.load(bfis);
				} finally {
					bfis.close();
				}
			} catch (IOException e) {
				// Do nothing
			}

			return new SlmKey(lockType, customLock, loadedInfoDir);
		}
		
		throw new SanctException(ERROR_LICENSE_DIR_DNE);
	}

	/**
	 * Starts up the SLM Gateway and initializes the default license manager or
	 * the node-locked key. The default license manager is associated with the
	 * information directory : USER_HOME/.tormevo.
	 * If a node-locked key is passed in, the license manager that is
	 * associated with this key is returned.
	 * 
	 * @param infoDir
	 *            - The license manager's information directory.
	 * @param rootDir
	 *            - The license manager's installation/root directory.
	 * @param defaultDir
	 *            - The license manager's default directory.
	 * @param lockType
	 *            - The node-locked type (Named User locked is default)
	 * @return the key associated with this node-locked license manager.
	 * @throws SanctException
	 */
	public synchronized SlmKey start(File infoDir, File rootDir, File defaultDir,
			int lockType) throws SanctException {
		return start(infoDir, rootDir, defaultDir, lockType, null);
	}

	/**
	 * Starts up the SLM Gateway and initializes the default license manager or
	 * the node-locked key. The default license manager is associated with the
	 * information directory : USER_HOME/.tormevo.
	 * If a node-locked key is passed in, the license manager that is
	 * associated with this key is returned.
	 * 
	 * @param infoDir
	 *            - The license manager's information directory.
	 * @param rootDir
	 *            - The license manager's installation/root directory.
	 * @param defaultDir
	 *            - The license manager's default directory.
	 * @param customLock
	 *            - The custom node-locked key. 
	 * @return the key associated with this node-locked license manager.
	 * @throws SanctException
	 */
	public synchronized SlmKey start(File infoDir, File rootDir, File defaultDir, String customLock) throws SanctException {
		// lock type 6 is custom locking
		return start(infoDir, rootDir, defaultDir, 6, customLock);
	}
	
	/**
	 * Retrieves the license directory from the directory locator service.
	 * @param lockType The lock type of the license manager.
	 * @param defaultDir The license manager's default directory.
	 * @return Location of license directory, null if no service found.
	 */
	private File getLicenseDir(int lockType, File defaultDir) {
		File infoDir = null;
		// Any failure from the locator service, including errors, is logged and yields null. For
		// named-user locking that leads to the default manager.
		try {
			IDirectoryLocatorService service = DirectoryLocatorServiceUtility.createDirectoryService();
			if (service != null)
				infoDir = service.getLicenseDirectory(lockType != 1, defaultDir);
		}
		catch (Throwable t) {
			SanctGatewayPlugin.error(t.getMessage(), t);
		}
		return infoDir;
	}
	
	/**
	 * Retrieves license auto slip import directory.
	 * @param isNodeLocked Whether or not the product is node locked.
	 * @return Location of slip auto import, null if service not found.
	 */
	private File getAutoImportSlipDir(boolean isNodeLocked) {
		File slipImportDir = null;
		try {
			IDirectoryLocatorService service = DirectoryLocatorServiceUtility.createDirectoryService();
			if (service != null)
				slipImportDir = service.getSlipImportDirectory(isNodeLocked);
		}
		catch (Throwable t) {
			SanctGatewayPlugin.error(t.getMessage(), t);
		}
		return slipImportDir;
	}

	/**
	 * Adds an event handler to the license manager controller. If an event
	 * handler has already been added, then this will return false indicating
	 * that an event handler has not been added to the license manager. Only one
	 * event handler is allowed to be added to the license manager controller.
	 * 
	 * @return whether the event handler was added.
	 */
	public boolean addEventHandler(LmEventHandler handler) {
		// Only the first call is accepted. A null argument still returns true and leaves the slot
		// open.
		if (this.handler == null) {
			this.handler = handler;
			return true;
		}

		return false;

	}

	/**
	 * Returns the registration URL for the following property.
	 * 
	 * @param propertyName
	 * 
	 * @return registration URL.
	 */
	public String getLicenseRegstrationProperty(String propertyName) {
		// Usable only after start has run, since the properties are created there.
		return registrationURLProps.getProperty(propertyName);
	}

	/**
	 * Initializes the license manager model.
	 * 
	 * @param infoDir
	 *            - The license manager's information directory.
	 * @param rootDir
	 *            - The license manager's installation/root directory.
	 * @param licenseDir
	 *            - The license manager's default directory.
	 * @param lockType
	 *            - The node-locked type (Named User locked is default)
	 * @throws SanctException
	 */
	private void initLicenseManager(File infoDir, File loadedInfoDir, File rootDir,
			File licenseDir, File slipDir, int lockType, String customLock) throws SanctException { 
		SlmKey key = new SlmKey(lockType, customLock, loadedInfoDir);
				
		if (managerMap == null) {
			managerMap = new HashMap<SlmKey, SLMModel>(5);
		}
				
		SLMModel m = managerMap.get(key);
		
		// An existing entry for the same key is shared. Its count goes up and slips from the
		// license directory are imported again, instead of a second manager being created.
		if (m != null) {
			m.increaseRefCount();
			SanctLicenseManager manager = m.getMgr();
			if (manager != null) {
				importSlips(manager, licenseDir);
			}
		} else {
			SanctLicenseManager aManager = SanctEclipseLoader
					.newLicenseManagerInstance();
			
			aManager.setLicenseUpdatePreferences(getPreferences());
			
			startManager(aManager, infoDir, rootDir, licenseDir, slipDir, lockType, customLock);
	
			if (aManager != null) {
				// The descriptor is a MessageFormat pattern whose {0} is filled with the resolved
				// info directory.
				String descriptor = (lockType == 1) ? NAMED_USER_MODEL_DESC : NODE_MODEL_DESC;
				ILicenseModel model = transform(aManager, MessageFormat.format(
						descriptor, infoDir), key); 
				
				managerMap.put(key, new SLMModel(aManager, model));
			}
		}

	}

	/**
	 * Initializes the default license manager model.
	 * 
	 * @param infoDir
	 *            - The license manager's information directory.
	 * @param rootDir
	 *            - The license manager's installation/root directory.
	 * @param licenseDir
	 *            - The license manager's default directory.
	 * @throws SanctException
	 */
	private void initSingletonLicenseManager(File infoDir, File loadedInfoDir, File rootDir, File licenseDir, File slipImportDir)
			throws SanctException {
		// named user locking
		int lockType = 1;
		
		synchronized(lock) {
			// Counted on every default start, including ones that reuse the existing manager.
			// finish() with a null key undoes one count per call and clears the manager, resetting
			// the count to zero, only when the count is at most 1.
			refCount++;
		}
		
		// After finish() clears the default manager, defaultMgrInitialized is false, so the next
		// start builds a fresh manager and puts a new entry under namedUserKey.
		if (namedUserManager == null || !defaultMgrInitialized) {
			
			if (managerMap == null) {
				managerMap = new HashMap<SlmKey, SLMModel>(5);
			}

			namedUserManager = SanctEclipseLoader
					.newLicenseManagerInstance();
			
			namedUserManager.setLicenseUpdatePreferences(getPreferences());
			
			startManager(namedUserManager, infoDir, rootDir, licenseDir, null, lockType, null);
			
			namedUserKey = new SlmKey(lockType, null, loadedInfoDir);
			model = transform(namedUserManager, MessageFormat.format(
					NAMED_USER_MODEL_DESC, DEFAULT_USER_INFO_DIR.toString()), namedUserKey);

			managerMap.put(namedUserKey, new SLMModel(namedUserManager, model));
			
			defaultMgrInitialized = true;
		} else {
			// A repeat start only imports the .slip files from the license directory into the
			// existing manager.
			importSlips(licenseDir);
		}
	}
	
	/**
	 * Start up manager.
	 * 
	 * @param aManager the manager to be started up.
	 * @param infoDir the manager information directory.
	 * @param rootDir the manager root directory.
	 * @param licenseDir the license directory.
	 * @param lockType the manager lock type.
	 * @param customLock the node locked key if lock type is custom.
	 * @throws SanctException
	 */
	private void startManager(SanctLicenseManager aManager, File infoDir, File rootDir, File licenseDir, File slipDir, int lockType, String customLock) throws SanctException {
		Set<Integer> productIds = getRenewalProductIds();
		
		aManager.init(infoDir, rootDir, licenseDir, slipDir, lockType);
		aManager.configSilentActivation(true, null, null, productIds);
		aManager.load();
		
		// Runs after load so renewal sees the slips already on disk; it uses the same product id
		// set given to configSilentActivation.
		attemptSilentActivation(aManager, productIds);
		
		// silentActivationWorkedFine is controller-wide and only changes when a renewal request
		// actually runs. A failure from one manager therefore also shows this dialog for managers
		// started later, until a renewal succeeds.
		if (silentActivationWorkedFine == false){
			continueAfterESlipFailure = false;
		
			MessageDialog md = new MessageDialog (
				null, //shell 
				" Product activation failed!", //dialogTitle 
				null, // dialogTitleImage 
				ESLIP_ERROR_MESSAGE, //dialogMessage 
				MessageDialog.INFORMATION, // dialogImageType 
				new String[] { " Register ", " Close " }, // dialogButtonLabels 
				BUTTON_REGISTER_POSITION); 
			
			int btnPressed =  md.open();
			
			// BUTTON_REGISTER_POSITION is the Register button, and only that choice lets
			// the workbench continue. Close or dismissing the dialog leaves
			// continueAfterESlipFailure false.
			if (btnPressed == BUTTON_REGISTER_POSITION) {
				continueAfterESlipFailure = true;
			}
		}
		
	}
	
	/**
	 * Return the state if the workbench should continue loading or not
	 * 
	 * @return continueAfterESlipFailure
	 */
	public boolean shouldContinueAfterESlipFailure() {
		return continueAfterESlipFailure;
	}

	/**
	 * Attempt to silently renew licenses that meet expiry criteria.
	 * @param manager License manager
	 * @param productIds Application registered products
	 */
	private void attemptSilentActivation(SanctLicenseManager manager, Set<Integer> productIds) {
		// The set is static, so the class lock guards it. The manager is recorded before the
		// renewal runs, so a concurrent or repeated start for the same manager instance skips it,
		// even if this attempt then fails.
		synchronized (SanctLicenseController.class) {
			if (completedSilentActivations.contains(manager))
				return;			
			completedSilentActivations.add(manager);
		}
		try {
			SanctGatewayPlugin.debug("Looking for license renewal profiles for the following registered productIds " + productIds); //$NON-NLS-1$
			// create a renewal state and check if any licenses need to be activated
			ILicenseRenewalState renewal = ILicenseRenewalState.Utility.newLicenseRenewalState(manager, productIds);
			// get only inactive eSlip profiles as we're doing this step silently
			renewal.setInactiveProfilesOnly(true);
			
			Collection<IESlipRenewalProfile> profiles = renewal.getLicenseRenewalProfiles();
			if (profiles.size() == 0) {
				SanctGatewayPlugin.debug("No eSlips need to be renewed blockingly.");
			} else {
				SanctGatewayPlugin.debug(MessageFormat.format("Attempting to blockingly renew {0} eSlip profiles: {1}", profiles.size(), profiles));
				ILicenseRequestor r = ILicenseRequestor.Utility.createLicenseRequestor(true);
				if (r != null) {
					silentActivationWorkedFine = r.requestLicenseRenewal(renewal, true);
					SanctGatewayPlugin.debug("Completed license renewal."); //$NON-NLS-1$
				} else {
					SanctGatewayPlugin.error("Could not launch eSlip renewal process."); //$NON-NLS-1$
				}
			}
		} catch (SanctException e) {
			SanctGatewayPlugin.error(e.getLocalizedMessage(), e);
		} catch (CoreException e) {
			SanctGatewayPlugin.error(e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Retrieve application registered product ids from the product activation extension point.
	 * @return Set<Integer> of product ids.
	 */
	private Set<Integer> getRenewalProductIds() {
		Set<Integer> productIds = new ProductExtensionPointHelper().getRegisteredProductIds();
		// support legacy behavior. Activate *all* licenses.
		if (productIds.isEmpty())
			productIds.add(ALL_PRODUCT_IDS);
		return productIds;
	}

	/**
	 * Returns a state manager instance.
	 */
	public synchronized InternalLicenseStateManager getStateManager() {
		if (stateManager == null) {
			stateManager = new InternalLicenseStateManager();
		}

		return stateManager;
	}

	/**
	 * Returns whether the license manager for a given SLM key is already 
	 * initialized.
	 * 
	 * @param key
	 *            - Key associated with the node-locked license manager.
	 * @return whether the license manager is initialized.
	 */
	public boolean isInitialized(SlmKey key) {
		// A null key asks about the default named-user manager; a non-null key only checks the
		// map.
		if (key != null) {
			if (managerMap != null && managerMap.containsKey(key)) {
				return true;
			}

			return false;
		}
		
		return defaultMgrInitialized;
	}
	
	/**
	 * Returns whether the license manager is already initialized.
	 * 
	 * @return whether the license manager is initialized.
	 */
	public boolean isInitialized() {
		return isInitialized(null);
	}

	/**
	 * Returns the LicensePreferences model.
	 * 
	 * @return the LicensePreferences model.
	 */
	public LicensePreferences getPreferences() {
		if (preferences == null) {
			preferences = new LicensePreferences();
		}
		return preferences;
	}

	/**
	 * Shuts down the SLM gateway.
	 * 
	 * @param key
	 *            - Key associated with the node-locked license manager.
	 */
	public void finish(SlmKey key) {
		// The key that start returns for the default manager finishes it as a null key does.
		if (key != null && key.equals(namedUserKey)) key = null;
		if (key != null) {
			if (managerMap == null)
				return;

			SLMModel slipManagerModel = managerMap.get(key);
			
			if (slipManagerModel != null) {
				if (slipManagerModel.getRefCount() > 1) {
					slipManagerModel.decreaseRefCount();
					return;
				} else {
					managerMap.remove(key);
					if (slipManagerModel.getMgr() != null) {
						slipManagerModel.getMgr().clear();
					}

					if (slipManagerModel.getModel() != null) {
						slipManagerModel.getModel().clear();
					}
				}
			}			
		} else {
			if (namedUserManager != null) {
				synchronized(lock) {
					if (refCount > 1) {
						refCount--;
						return;
					}
					refCount = 0;
				}
				
				// The manager object is cleared but kept, so getManager() still returns it after
				// shutdown.
				namedUserManager.clear();
				if (model != null) {
					model.clear();
				}
				defaultMgrInitialized = false;
			}
		}

		// Reached on full shutdown and also when the key has no entry. The early returns for
		// remaining references skip the handler.
		if (handler != null) {
			handler.handleFinish();
		}
	}
	
	/**
	 * Shuts down the SLM gateway.
	 * 
	 */
	public void finish() {
		finish(null);
	}

	/**
	 * Returns the License Manager associated with the given SLM key. 
	 * 
	 * @param key
	 *            - Key associated with the node-locked license manager.
	 * @return the Sanct Gateway License Manager.
	 */
	public SanctLicenseManager getManager(SlmKey key) {
		if (key != null) {
			if (managerMap == null) {
				return null;
			}
			
			SLMModel slipManagerModel = managerMap.get(key);

			if (slipManagerModel == null) {
				return null;
			}
			
			return slipManagerModel.getMgr();
		} else {
			return namedUserManager;
		}
	}

	/**
	 * Returns the default (named user) License Manager.
	 * 
	 * @return the instance of the license manager.
	 */
	public SanctLicenseManager getManager() {
		return namedUserManager;
	}

	/**
	 * Returns a list of License Managers from the map. If the map is null,
	 * return null.
	 * 
	 * @return a array of license managers.
	 */
	public SanctLicenseManager[] getManagers() {
		if (managerMap == null)
			return null;

		// Includes the default manager, which is also stored in the map. The order follows HashMap
		// iteration, not start order.
		SanctLicenseManager[] managers = new SanctLicenseManager[managerMap.size()];

		Iterator<SLMModel> itr = managerMap.values().iterator();
		int i = 0;
		while (itr.hasNext()) {
			SLMModel model = itr.next();
			managers[i++] = model.getMgr();
		}

		return managers;
	}

	/**
	 * Returns the License Manager Model for the default association
	 * once the gateway is initialized.
	 * 
	 * @return the Sanct Gateway License Manager.
	 */
	public ILicenseModel getModel() {
		return model;
	}
	
	/**
	 * Returns the License Manager Model associated with a given SlmKey.
	 * 
	 * @param key
	 *            - Key associated with the node-locked license manager.
	 * @return the Sanct Gateway License Manager.
	 */
	public ILicenseModel getModel(SlmKey key) {
		if (key != null) {
			if (managerMap == null) {
				return null;
			}

			SLMModel slipManagerModel = managerMap.get(key);

			if (slipManagerModel == null) {
				return null;
			}
			
			return slipManagerModel.getModel();
		}
		
		return model;
	}

	/**
	 * Returns a list of License Manager Models from the map. If the map is
	 * null, return null.
	 * 
	 * @return a array of license manager models.
	 */
	public ILicenseModel[] getModels() {
		if (managerMap == null)
			return null;

		ILicenseModel[] models = new ILicenseModel[managerMap.size()];

		Iterator<SLMModel> itr = managerMap.values().iterator();
		int i = 0;
		while (itr.hasNext()) {
			SLMModel model = itr.next();
			models[i++] = model.getModel();
		}

		return models;
	}

	/**
	 * Refresh the model. Normally used after slip changes.
	 */
	public void refresh() {
		refresh(null);
	}

	/**
	 * Refresh the model that is associated with the specified node-locked key.
	 * If the refresh key is null, refresh the default model. Normally used 
	 * after slip changes.
	 * 
	 * @param key
	 *            - Key associated with the node-locked license manager.
	 */
	public void refresh(SlmKey key) {
		if (key != null) {
			if (managerMap == null) {
				return;
			}

			SLMModel slipManagerModel = managerMap.get(key);
			if (slipManagerModel == null) {
				return;
			}
			
			SanctLicenseManager mgr = slipManagerModel.getMgr();


			
			// The descriptor text depends on the lock type and the directory is found as in
			// refreshAll.
			String descriptor = (key.getLockType() == 1) ? NAMED_USER_MODEL_DESC : NODE_MODEL_DESC;
			String infoDirStr = mgr.getInfoDir() != null ? mgr.getInfoDir().toString()
					: key.getLockType() == 1 ? DEFAULT_USER_INFO_DIR.toString() : mgr.getDefaultDir().toString();
			
			slipManagerModel.setModel(transform(mgr, MessageFormat.format(
					descriptor, infoDirStr), key)); 
			if (mgr == namedUserManager) model = slipManagerModel.getModel();
		} else {
			model = transform(namedUserManager, MessageFormat.format(
					NAMED_USER_MODEL_DESC, DEFAULT_USER_INFO_DIR.toString()), namedUserKey);
			if (managerMap != null && managerMap.get(namedUserKey) != null) managerMap.get(namedUserKey).setModel(model);
		}
	}

	/**
	 * Refresh the models of all license managers in the map. Normally used 
	 * after slip changes.
	 */
	public void refreshAll() {
		if (managerMap == null) {
			return;
		}

		Set<SlmKey> keySet = managerMap.keySet();
		Iterator<SlmKey> itr = keySet.iterator();
		
		while (itr.hasNext()) {
			SlmKey key = itr.next();
			
			SLMModel slipManagerModel = managerMap.get(key);
			
			SanctLicenseManager mgr = slipManagerModel.getMgr();

			if (mgr != null && key != null) {
	
				String descriptor = (key.getLockType() == 1) ? NAMED_USER_MODEL_DESC : NODE_MODEL_DESC;
				
				String infoDirStr;
				// Falls back to USER_HOME/.tormevo for named-user keys and to the manager's
				// default directory otherwise.
				if (mgr.getInfoDir() != null) {
					infoDirStr = mgr.getInfoDir().toString();
				} else {
					infoDirStr = key.getLockType() == 1 ? DEFAULT_USER_INFO_DIR.toString() : mgr.getDefaultDir().toString();
				}
				
				slipManagerModel.setModel(transform(mgr, MessageFormat.format(
						descriptor, infoDirStr), key)); 
				if (mgr == namedUserManager) model = slipManagerModel.getModel();
			}
		}
	}

	/**
	 * Transforms the license manager into the license manager model using the
	 * descriptor as its associated descriptor.
	 * 
	 * @param manager
	 *            - the license manager to be transformed.
	 * @param desc
	 *            - The description to be given to the license manager once model.
	 * @return the newly transformed license manager model.
	 */
	private ILicenseModel transform(SanctLicenseManager manager, String desc, SlmKey key) {
		ILicenseModel model = null;
		if (manager != null) {
			model = new LicenseModelImpl(manager, desc, key);
		}

		return model;
	}
	
	/**
	 * Adds the slips found in the license directory to the manager.
	 * 
	 * @param licenseDir
	 * @return whether all the slips were successfully added.
	 */
	private boolean importSlips(SanctLicenseManager manager, final File licenseDir) {
		boolean success = true;
		File[] slipFiles = getSlipFiles(licenseDir);
		// An empty or unlistable directory reports false. A failing slip makes the result false,
		// but the remaining slips are still imported.
		if (slipFiles != null && slipFiles.length != 0) {
			for (int i = 0; i < slipFiles.length; i++) {
				File slipFile = slipFiles[i];
				try {
					manager.importSlip(slipFile, true, false);
				} catch (SanctException e) {
					success = false;
				}
			}
		} else {
			return false;
		}

		return success;
	}
	
	/**
	 * Adds the slips found in the license directory to the default license manager.
	 * 
	 * @param licenseDir
	 *            - directory holding the slips to be imported to the license manager.
	 */
	private boolean importSlips(File licenseDir) {
		return importSlips(namedUserManager, licenseDir);
	}

	/**
	 * Returns only the slip files.
	 * 
	 * @return list of the slip files.
	 */
	private File[] getSlipFiles(final File licenseDir) {
		FileFilter fileFilter = new FileFilter() {

			public boolean accept(File file) {
				if (file.isFile() && file.getName().endsWith(".slip")) { //$NON-NLS-1$
					return true;
				}

				return false;
			}
		};

		// listFiles returns null when the path is not a directory or cannot be read.
		return licenseDir.listFiles(fileFilter);
	}

	private static final MessageFormat MF_INFO = new MessageFormat("[!!SantLicenseController!!] {0}"); //$NON-NLS-1$

	/**
	 * Logs the given informational message.
	 * 
	 * @param message
	 *            the informational message to log
	 */
	private void info(String message) {
		SanctGatewayPlugin.info(MF_INFO.format(new Object[] { message }));
	}
	 
	 /**
	 * Get all the active and non-temporary product licenses. Used by 
	 * the flattened key resolver.
	 * 
	 * @return Map of productids and the corresponding list of Products.
	 */
	public Map<Integer, List<Product>> getFilteredLicenses() {		
		Map<Integer, List<Product>> map = new HashMap<Integer, List<Product>>();
		
		SanctLicenseManager[] managers = getManagers();
				
		// With no managers this returns null, not an empty map.
		if (managers == null || managers.length == 0) {
			return null;
		}
		
		for (int i = 0; i < managers.length; i++) {
			SanctLicenseManager manager = managers[i];
			
			Product[] infos = manager.getProductInfoSetFiltered();
			
			if (infos != null && infos.length > 0) {
				for (Product p : infos) {
					if (p != null) {
						// A list is stored only once it holds an active, non-temporary product, so
						// no product id maps to an empty list. The same id across several managers
						// shares one list.
						List<Product> list = map.get(p.getProductId());
						if (list == null) {
							list = new ArrayList<Product>();
						}
						
						if (manager.isActive(p) && !p.isTemporary()) {
							list.add(p);
							map.put(p.getProductId(), list);
						}						
					}
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Allows for finding licenses that are given with
	 * a base product that are not resolved by (are not
	 * upgrades of) the selected key.
	 * 
	 * @param productId The product id of the upgrade
	 * @return list of licenses that are unresolved
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Product> getAdditionalLicenses(int productId) {
		List<IProductConfigurationItem> configItems = (List) ProductConfiguration.getInstance().getConfigurations().get(productId);
		List<Product> additionalLicenses = new ArrayList<Product>();
		SanctLicenseManager[] managers = SanctLicenseController.getInstance().getManagers();
		if (managers == null || managers.length == 0)
			return additionalLicenses;

		List<LicensePackage> filteredSlips = getFilteredSlips(managers, productId);
		
		if (filteredSlips.isEmpty())
			return additionalLicenses;
		
		for (LicensePackage slip : filteredSlips) {
			Product[] prods = slip.getProductLicenses();
			for (Product p : prods) {
				if (p.getProductId() != productId)
					continue;
				
				// A product is added once for every configuration item whose custom attribute it
				// carries, so it may appear more than once.
				for (IProductConfigurationItem item : configItems) {
					String attrName = item.getCustomAttributeName();
					if (p.getCustomAttributeValue(attrName) != null)
						additionalLicenses.add(p);
				}
			}
		}
		
		return additionalLicenses;
	}
	
	/**
	 * Gets spare licenses that need to be restriced to a 
	 * particular productId. Does not get valid licenses.
	 * 
	 * @param managers Manager instances
	 * @param productId Product id to restrict to
	 * @return List<LicensePackage> filtered slips
	 */
	private List<LicensePackage> getFilteredSlips(SanctLicenseManager[] managers, int productId) {
		List<LicensePackage> filteredSlips = new ArrayList<LicensePackage>();
		for (int i = 0; i < managers.length; i++) {
			LicensePackage[] slipList = managers[i].getSlipSet();
			if (slipList.length == 0)
				continue;
			
			for (LicensePackage slip : slipList) {
				Product[] prods = slip.getProductLicenses();
				// ignore slip if it contains the base product and it isn't active
				boolean invalidSlip = false;
				// A slip is dropped when any of its licenses for productId is inactive, and also
				// when one of them carries the baseLicense attribute. Other slips are kept even if
				// they hold no license for productId.
				for (Product p : prods) {
					if (p.getProductId() == productId && !managers[i].isActive(p)) {
						invalidSlip = true;
						break;
					}
				}
				
				if (invalidSlip)
					continue;
				
				// if the slip contains the base product, ignore it:
				// it should become part of the flattened key
				boolean hasBase = false;
				for (Product p : prods) {
					if (p.getProductId() == productId && (p.getCustomAttributeValue("baseLicense") != null)) { //$NON-NLS-1$
						hasBase = true;
						break;
					}
				}
	
				if (!hasBase)
					filteredSlips.add(slip);					
			}
		}

		return filteredSlips;
	}
	
	/**
	 * Given a list of Products, extract out the randomKeys.
	 * 
	 * @param products List of Products
	 * @return List<String> of random keys
	 */
	public List<String> getRndKeys(List<Product> products) {
		// Null or empty input yields a new empty list.
		if (products == null || products.isEmpty())
			return new ArrayList<String>();
		
		List<String> rndKeys = new ArrayList<String>();
		for (Product prod : products)
			rndKeys.add(prod.getRandomKey());
		
		return rndKeys;
	}
	
	/*
	 * Container class to hold a SanctLicensemanger and an ILicenseModel
	 */
	private class SLMModel {
		private SanctLicenseManager mgr;
		private ILicenseModel model;
		private int refCount;

		private final Object alock = new Object();
		
		private SLMModel() {
		}
		
		private SLMModel(SanctLicenseManager slm, ILicenseModel model) {
			mgr = slm;
			this.model = model;
			
			// A new entry starts with one reference, matching the start that created it.
			synchronized(alock) {
				refCount++;
			}
		}

		private SanctLicenseManager getMgr() {
			return mgr;
		}

		private ILicenseModel getModel() {
			return model;
		}

		private void increaseRefCount() {
			synchronized(alock) {
				refCount++;
			}
		}
		
		private void decreaseRefCount() {
			synchronized(alock){
				refCount--;
			}
		}
		
		private int getRefCount() {
			synchronized(alock){
				return refCount;
			}		
		}
		
		private void setModel(ILicenseModel model) {
			this.model = model;
		}
	}
}
