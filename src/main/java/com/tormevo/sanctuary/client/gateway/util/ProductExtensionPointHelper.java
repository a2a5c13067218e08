/*
 * Reads the products contributed to the Eclipse runtime "products" extension point and collects
 * their numeric product ids. getRegisteredProductIds asks getExtensionElements for every
 * contribution; that method walks each extension and hands it to the per-extension overload. The
 * overload instantiates the class named by each "provider" element's "run" attribute as an
 * IProductProvider, then wraps every IProduct it returns together with the contributing namespace.
 * Each wrapped product's "productID" property is parsed as an int, and values that cannot be
 * parsed are only debug-logged.
 */
package com.tormevo.sanctuary.client.gateway.util;

import com.tormevo.sanctuary.client.gateway.SanctGatewayPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProductProvider;
import org.eclipse.core.runtime.Platform;

public class ProductExtensionPointHelper {
    
    private static final String EXT_PONT_NAMESPACE = "org.eclipse.core.runtime";
    private static final String EXP_POINT_NAME = "products";
    static final String PRODUCT_ID_PROPERTY = "productID";
    

    /**
     * Returns the distinct ids as a set, so repeated ids collapse; for example, properties "12",
     * "12" and "x" yield {12}.
     */
    public Set<Integer> getRegisteredProductIds() {
        Collection<InternalExtensionElement> elems = getExtensionElements();
        Set<Integer> productIds = new HashSet<Integer>();
        for (InternalExtensionElement element : elems) {
            IProduct product = element.product;
            try {
                int productId = Integer.parseInt(product.getProperty(PRODUCT_ID_PROPERTY));
                productIds.add(productId);
            } catch (NullPointerException | NumberFormatException e) {
                // A missing or non-numeric productID makes parseInt throw, so that product is left
                // out and only its contributing namespace is debug-logged.
                SanctGatewayPlugin.debug("Failed to get productId for " +
                        element.extensionNamespaceId);
            }
        }
        return productIds;
    }

    /**
     * Gets all extension elements contributed to the product extension point
     * @return all contributed product extensions
     */
    Collection<InternalExtensionElement> getExtensionElements() {
        Collection<InternalExtensionElement> elements =
            new ArrayList<InternalExtensionElement>();
        // The namespace and point name together select the runtime's
        // "org.eclipse.core.runtime.products" extension point.
        IExtensionPoint point = Platform.getExtensionRegistry().
                                    getExtensionPoint(EXT_PONT_NAMESPACE, EXP_POINT_NAME);
        for (IExtension extension : point.getExtensions()) {
            SanctGatewayPlugin.debug("handling " + extension.getUniqueIdentifier());
            // Elements are appended in the order the registry returns the extensions.
            Collection<InternalExtensionElement> currentElems = getExtensionElements(extension);
            elements.addAll(currentElems);
        }
        return elements;
    }

    private Collection<InternalExtensionElement> getExtensionElements(
            IExtension extension) {
        Collection<InternalExtensionElement> elements =
            new ArrayList<InternalExtensionElement>();
        
        IConfigurationElement[] configElements = extension.getConfigurationElements();
        for (int i = 0; i < configElements.length; i++) {
            // Only "provider" elements yield products here, "product" elements are passed over
            // silently, and any other element name is logged as an error.
            if ("provider".equals(configElements[i].getName())) {
                
                try {
                    // createExecutableExtension creates an instance of the class named by the
                    // "run" attribute; a CoreException from it is caught, so the remaining
                    // elements and extensions are still processed.
                    IProductProvider provider = (IProductProvider) configElements[i].
                        createExecutableExtension("run");
                    for (IProduct product : provider.getProducts()) {
                        // Each product is tagged with its contributor's namespace so that a failed
                        // id lookup can say where the product came from.
                        elements.add(new InternalExtensionElement(product, 
                                extension.getNamespaceIdentifier()));
                    }
                } catch (CoreException ex) {
                    ex.printStackTrace();
                    SanctGatewayPlugin.error("Exception caught handling " +
                            extension.getUniqueIdentifier());
                }
            }else if(! "product".equals(configElements[i].getName())) {
                
                SanctGatewayPlugin.error("Unknown product declaration type (" +
                        configElements[i].getName() + ")");
            }
        }
        
        return elements;
    }
    
    

    
    //static inner class to only store the elements and their extension namespace id
    static class InternalExtensionElement{
        
        /**
         * These fields are package-private and read directly by getRegisteredProductIds.
         */
        IProduct product;
        String extensionNamespaceId;
        
        public InternalExtensionElement(IProduct product, String namespaceIdentifier) {
            this.product = product;
            this.extensionNamespaceId = namespaceIdentifier;
        }
        
    }
}
