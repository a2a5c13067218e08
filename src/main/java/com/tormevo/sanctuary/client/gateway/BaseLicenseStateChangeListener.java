/*
 * Turns networked-license, product and serial-number events from a BaseLicenseClient into UI
 * updates. Events fan out to a set of UI connectors. One connector of the manager type is also
 * held apart as the global connector: it hears every product update, and the reconnect and
 * lost-connection events. The other connectors hear product updates only for the client's own
 * product. Check-out and check-in also switch workbench UI elements on and off through extension
 * providers, and check-in policy events go to an action built in the constructor. Extension
 * lookups that fail are dropped, so event delivery goes on.
 */
package com.tormevo.sanctuary.client.gateway;

import com.tormevo.sanctuary.c8.CheckinPolicy;
import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.c8.ServerHeartbeat;
import com.tormevo.sanctuary.client.BaseLicenseClient;
import com.tormevo.sanctuary.client.ICheckinPolicyActionProvider;
import com.tormevo.sanctuary.client.ILicenseable;
import com.tormevo.sanctuary.client.LicenseStateChangeListener;
import com.tormevo.sanctuary.client.gateway.actions.ICheckinPolicyAction;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;

/**
 * BaseLicenseStateChangeListener is a listener for certain license 
 * related state changes for the purpose of UI feedback 
 * adirectored by the implementation.  
 *
 */
public class BaseLicenseStateChangeListener implements LicenseStateChangeListener {

	/**
	 * Supplies the product, SKU, lock type and info directory used by every event, and the
	 * check-in policy provider.
	 */
	private BaseLicenseClient client;
	/**
	 * Created lazily by addUiConnector and null until the first connector is added, which is why
	 * every handler checks it.
	 */
	private HashSet<ILicensingUiConnector> connectors;
	/**
	 * The last manager-type connector added; it also stays in connectors.
	 */
	private ISanctLicenseManagerUiConnector globalConnector;
	/**
	 * Stays null if construction failed, and then states 7 to 9 do nothing.
	 */
	private ICheckinPolicyAction checkinPolicyAction;
	
	/**
	 * Builds the listener, which registers itself with the client, and adds the first connector.
	 */
	protected static BaseLicenseStateChangeListener newBaseLicenseStateChangeListener(BaseLicenseClient client, ILicensingUiConnector connector) {
		BaseLicenseStateChangeListener listener = new BaseLicenseStateChangeListener(client);
		listener.addUiConnector(connector);
		return listener;
	}
	

	public BaseLicenseStateChangeListener(BaseLicenseClient client) {
		this.client = client;
		try{
		// The action depends on whether the client supports a UI. If this throws, the listener is
		// never registered with the client and checkinPolicyAction stays null.
		this.checkinPolicyAction = ICheckinPolicyAction.Utility.createCheckPolicyAction(client.isUISupported(), client.getCheckinPolicyActionProvider());
		client.addNetworkedLicenseChangeListener(this);
		} catch(CoreException e){
			//ignore
		}
	}
	

	/**
	 * Milliseconds per minute and per hour, used to split millisecond spans.
	 */
	private static final long TO_MINUTES = 60000L;
	private static final long TO_HOURS = 3600000L;

	/**
	 * Formats the borrow-out log line from five arguments: label, product id label, SKU label,
	 * hours and minutes.
	 */
	private static final MessageFormat MF_NW_EVENT_MESSAGE = new MessageFormat(Messages.BaseLicenseStateChangeListener_nwEventMessage);	
	private static final String BORROW_OUT = Messages.BaseLicenseStateChangeListener_borrowOutMsg;
	private static final String MINUTE_SPAN = Messages.BaseLicenseStateChangeListener_minute;
	private static final String MINUTES_SPAN = Messages.BaseLicenseStateChangeListener_minutes;
	
	/**
	 * The HashSet ignores a connector that is already present, but each new manager-type connector
	 * replaces globalConnector.
	 */
	public void addUiConnector(ILicensingUiConnector connector) {
		if(connector instanceof ISanctLicenseManagerUiConnector)
			globalConnector = (ISanctLicenseManagerUiConnector)connector;
	
		if(connectors == null) {
			connectors = new HashSet<ILicensingUiConnector>(5);
		}
		
		connectors.add(connector);
	}
	
	/**
	 * Removing the global connector drops it from the set, but globalConnector still refers to it.
	 */
	public void removeUiConnector(ILicensingUiConnector connector) {
		if(connectors == null || connectors.size() == 0)
			return;

		connectors.remove(connector);
	}
	
	public boolean containsUiConnector(ILicensingUiConnector connector) {
		if(connectors == null || connectors.size() == 0)
			return false;
		return connectors.contains(connector);
	}

	
	/**
	 * Zero before any connector has been added.
	 */
	public int getTotalConnectors() {
		if(connectors == null)
			return 0;
		return connectors.size();
	}

	/**
	 * Notify the UI that the networked license state has changed in some manner.  
	 * 
	 * @param state The type of state change that has occurred.
	 */

	public void handleEvent(int state, int eventType,  NetworkedLicense networkedLicense, ServerHeartbeat serverHeartbeat) {
		// state selects the event; no case reads eventType, and unlisted states are ignored.
		switch(state)  {
			// Check-out: refresh every connector, then activate the workbench UI elements for the
			// client's product and SKU.
			case 1 :
				if(connectors == null || connectors.size() == 0)
					break;

				Iterator<ILicensingUiConnector> itr = connectors.iterator();
				while(itr.hasNext()) {
					ILicensingUiConnector connector = itr.next();
					connector.refreshUiOnCheckout();
				}
				activateUiElements(client);
				break;
			// Check-in: refresh connectors, invalidate the license, then deactivate the UI
			// elements. Only a null set stops here; an empty set still goes on to invalidation and
			// deactivation.
			case 2 :

				if(connectors == null) 
					break;
				
				itr = connectors.iterator();
				while(itr.hasNext()) {
					ILicensingUiConnector connector = itr.next();
					connector.refreshUiOnCheckin();
				}
				
				ILicenseable licenseable = client.getClient(false);

				if(licenseable != null) {
					// true defers the recheck to the next activation instead of invalidating at
					// once.
					licenseable.invalidateLicense(true);
				}
				deactivateUiElements(client);
				break;

			// Borrow-out: log the time left as hours and minutes. For example, 5,400,000 ms gives
			// 5400000/3600000 = 1 hour, and the 1,800,000 ms remainder /60000 = 30 minutes.
			// Connectors are refreshed next, and the line is logged even when no connectors exist.
			case 3 :
				SanctGatewayPlugin.info(MF_NW_EVENT_MESSAGE.format(new Object[]{
					BORROW_OUT, 
					networkedLicense.getProductInfo().getProductIdLabel(), 
					networkedLicense.getProductInfo().getSkuLabel(), 
					new Long(networkedLicense.getBorrowingLeft() / TO_HOURS),
					(networkedLicense.getBorrowingLeft() % TO_HOURS) / TO_MINUTES 
				}));
				
				if(connectors == null) 
					break;
					
				itr = connectors.iterator();
				while(itr.hasNext()) {
					ILicensingUiConnector connector = itr.next();
					if(connector != null)
						connector.refreshUiOnBorrowOut(networkedLicense);
				}
				
				break;
			// Borrow-in: only connectors are refreshed, with no logging and no UI element change.
			case 4 : 
				if(connectors == null) 
					break;
					
				itr = connectors.iterator();
				while(itr.hasNext()) {
					ILicensingUiConnector connector = itr.next();
					if(connector != null)
						connector.refreshUiOnBorrowIn(networkedLicense);
				}
				break;
			
			// Lost connection: the product's check-in policy action picks the path.
			case 5 :

				// FORCESHUTDOWN hands the product and SKU to the provider, if one exists, and
				// skips all UI refresh and warnings.
				if(CheckinPolicy.getInstance().getCheckinPolicyAction(networkedLicense.getProductInfo()) == CheckinPolicy.CheckinPolicyAction.FORCESHUTDOWN) {
					ICheckinPolicyActionProvider checkinPolicyActionProvider = client.getCheckinPolicyActionProvider();
					if(checkinPolicyActionProvider != null) {
							checkinPolicyActionProvider.reacquireLicenseError(
									networkedLicense.getProductInfo().getProductId(),
									networkedLicense.getProductInfo().getSkuId());
					}
					break;
				} else if (CheckinPolicy.getInstance().getCheckinPolicyAction(networkedLicense.getProductInfo()) == CheckinPolicy.CheckinPolicyAction.REACQUIRELICENSE){
					networkedLicense.setReAcquireable(true);
					CheckinPolicy.getInstance().setCheckinPolicyAction(networkedLicense.getProductInfo(), CheckinPolicy.CheckinPolicyAction.FORCESHUTDOWN);
					break;
				}

				// The global connector is also in connectors; the loop below skips it, as
				// handleEvent(int, Product) does.
				if(globalConnector != null) {
					globalConnector.refreshUiOnError(networkedLicense, serverHeartbeat, true);
				}
				
				if(connectors == null) 
					break;

				
				itr = connectors.iterator();
				
				// Keeps it to at most one disable warning per event, however many connectors there
				// are.
				boolean warned = false;
				
				while(itr.hasNext()) {
					ILicensingUiConnector connector = itr.next();
					if(! (connector instanceof ISanctLicenseManagerUiConnector))
						connector.refreshUiOnError(networkedLicense, serverHeartbeat, true);
					
					// A license with borrowing time left, or an event without a heartbeat, gets no
					// warning.
					boolean borrowing = false;
					if(networkedLicense != null && networkedLicense.getBorrowingLeft() > 0) {
						borrowing = true;
					}

					// Grace period in whole minutes, 0 without a heartbeat. 90,000 ms gives 1 and
					// the singular unit; 0, or 120,000 ms giving 2, takes the plural.
					long minutesRemaining = serverHeartbeat != null ? serverHeartbeat.getGracePeriodLeft() / TO_MINUTES : 0L;
					if(!borrowing && serverHeartbeat != null && !warned) {
								warnDisableViews(networkedLicense.getErrorMessage(), 
										minutesRemaining, 
										minutesRemaining <= 1 && minutesRemaining != 0 ? MINUTE_SPAN : MINUTES_SPAN );
								warned = true;
					} 
				}
				

				break;
			
			// Reconnect: only the global connector is told.
			case 6 : 
				if(globalConnector != null) {
					globalConnector.refreshUiOnConnect(networkedLicense, serverHeartbeat);
				}
				break;
			 

			// States 7, 8 and 9 start, finish and shut down the check-in policy action.
			case 7 : 
				if(checkinPolicyAction != null) {
					checkinPolicyAction.startCheckinPolicy();
				}
				break;
			
			case 8 : 
				if(this.checkinPolicyAction != null) {
					this.checkinPolicyAction.finishCheckinPolicy();
				}
				break;
				
			case 9 : 
				if(this.checkinPolicyAction != null) {
					this.checkinPolicyAction.shutdown();
				}
				break;
				
		
		}
			
		
	}
	
	/**
	 * The global connector hears every product. Other connectors hear only updates for the
	 * client's own product id, and only while the client returns a licenseable. The key carries
	 * the client's lock type and info directory.
	 */
	public void handleEvent(int eventType, Product product) {
		SlmKey key = new SlmKey(client.getLockType(), null, client.getInfoDir());

		if(globalConnector != null) {
			globalConnector.refreshUiOnProductUpdate(eventType, product, key);
		}

		if(client.getProductId() != product.getProductId()) {
			return;
		}
		
		// This local shadows the field; this.client is still the BaseLicenseClient.
		ILicenseable client = this.client.getClient(false);
		
		if(client == null) {
			return;
		}
		if(connectors == null) {
			return;
		}

		Iterator<ILicensingUiConnector> itr = connectors.iterator();

		while(itr.hasNext()) {
			ILicensingUiConnector connector = itr.next();
			if(! (connector instanceof ISanctLicenseManagerUiConnector))
				connector.refreshUiOnProductUpdate(eventType, product, key);
		}
	}

	/**
	 * Serial updates go to every connector, the global one included, with a key built like the
	 * product-update one.
	 */
	public void handleEvent(int eventType, SerialNumber serialNumber) {
		if(connectors == null) {
			return;
		}

		Iterator<ILicensingUiConnector> itr = connectors.iterator();
		SlmKey key = new SlmKey(client.getLockType(), null, client.getInfoDir());

		while(itr.hasNext()) {
			ILicensingUiConnector connector = itr.next();
			connector.refreshUiOnSerialUpdate(eventType, serialNumber, key);
		}
	}
	
	/**
	 * Finds the disable-warning workbench action and runs it with the product name (null when no
	 * licenseable exists), the minutes left, the unit word and the server error message. Any
	 * failure, lookup included, is dropped.
	 */
	private void warnDisableViews(String message, long gracePeriodLeft, String timeScale) {

		try {
			ILicenseWorkbenchAction action = ILicenseWorkbenchAction.Utility.createWorkbenchAction(ILicenseWorkbenchAction.WORKBENCH_ACTION_TYPE_WARN_DISABLE);
			String productName = null;

			if(action != null) {
				ILicenseable client = this.client.getClient(false);
				if(client != null) {
					productName = client.getProductName();
				}
				action.runLicenseAction (new Object[] {productName, Long.valueOf(gracePeriodLeft), timeScale, message});
			}

		}catch(Exception e) {

		}
	}
	
	/**
	 * Asks each registered workbench UI provider to disable UI for the client's product and SKU. A
	 * null provider array or any exception ends quietly.
	 */
	private void deactivateUiElements(BaseLicenseClient client) {
		try{
			ILicensingWorkbenchUiProvider[] providers = ILicensingWorkbenchUiProvider.Utility.createLicensingUiProvider();

			if(providers == null) {
				return;
			}

			for(int i = 0; i < providers.length; i++) {
				ILicensingWorkbenchUiProvider provider = providers[i];
				provider.deactivateUiElements(client.getProductId(), client.getSkuId());
			}
		}catch(Exception e) {

		}
	}

	/**
	 * Counterpart of deactivateUiElements, run on check-out.
	 */
	private void activateUiElements(BaseLicenseClient client) {
		try {

			ILicensingWorkbenchUiProvider[] providers = ILicensingWorkbenchUiProvider.Utility.createLicensingUiProvider();

			if(providers == null) {
				return;
			}
			
			for(int i = 0; i < providers.length; i++) {
				ILicensingWorkbenchUiProvider provider = providers[i];
				provider.activateUiElements(client.getProductId(), client.getSkuId());
			}
		}catch(Exception e) {

		}
	}


	public void handleEventSlipImported() {
		
	}

	
}
