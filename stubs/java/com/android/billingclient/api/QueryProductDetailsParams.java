// Stand-in for Google Play Billing (not served here): see BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams
{
	final List<String> mIds = new ArrayList<String>();

	public static QueryProductDetailsParams newBuilder()
	{
		return new QueryProductDetailsParams();
	}

	public QueryProductDetailsParams setProductList( List<Product> products )
	{
		for( Product p : products )
		{
			mIds.add( p.mId );
		}
		return this;
	}

	public QueryProductDetailsParams build()
	{
		return this;
	}

	public static class Product
	{
		String mId;

		public static Product newBuilder()
		{
			return new Product();
		}

		public Product setProductId( String id )
		{
			mId = id;
			return this;
		}

		/**
		 * The type is ignored here, while the real builder keeps it with the product.
		 */
		public Product setProductType( String type )
		{
			return this;
		}

		public Product build()
		{
			return this;
		}
	}
}
