/*
 * Identifies a licensed feature either by product and sku or by a suite id, for use as a hash map
 * key; hashing goes through a text form built once in the constructor.
 */
package com.tormevo.sanctuary.client.gateway;

public class LcFeatureKey
{
	private int productId;
	private int skuId;
	private String suiteId;
	
	StringBuffer buffer;
	private static final String KEY_APPENDER = "_"; //$NON-NLS-1$

	@SuppressWarnings("unused") private LcFeatureKey() {}
	
	public LcFeatureKey(int productId, int skuId)
	{
		this.productId = productId;
		this.skuId = skuId;
		this.suiteId = null;
		
		// For product 12 and sku 3 the text form is "12_3", which hashCode hashes.
		this.buffer = new StringBuffer(String.valueOf(this.productId))
						.append(KEY_APPENDER)
						.append(this.skuId);
	}
	
	public LcFeatureKey(String suiteId)
	{
		this.suiteId = suiteId;
		this.productId = -1;
		this.skuId = -1;
		// Suite keys carry -1 for both ids, so equality compares those sentinel ids plus the suite
		// id.
		buffer = new StringBuffer(this.suiteId);
	}

	public int getProductId()
	{
		return this.productId;
	}

	public int getSkuId() 
	{
		return this.skuId;
	}
	
	@Override
	public int hashCode() 
	{
		return this.buffer.toString().hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean equal = false;
		LcFeatureKey key = null;
		if (obj instanceof LcFeatureKey)
		{
			key = (LcFeatureKey)obj;
		}
		
		if (key != null)
		{
			equal = key.getProductId() == this.productId &&
					key.getSkuId() == this.skuId;
			// The suite id is compared only when this key has one; a product/sku key ignores the
			// other key's suite id.
			if (equal && suiteId != null) // <--- test for suiteId
			{
				equal &= suiteId.equals(key.getSuiteId());
			}
		}
		return equal;
	}

	public String getSuiteId() {
		return this.suiteId;
	}
}
