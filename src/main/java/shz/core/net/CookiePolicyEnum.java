/*
 * Wraps the three standard JDK cookie policies as enum constants whose shouldAccept delegates to
 * the matching CookiePolicy field, so a policy can be chosen by name and handed to a
 * CookieManager, as HttpHelp.setDefaultCookieHandler does.
 */
package shz.core.net;

import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

import shz.core.enums.SimpleNameEnum;

/**
 * @see CookiePolicy
 * @see CookieManager#CookieManager(CookieStore, CookiePolicy)
 *
 */
public enum CookiePolicyEnum implements CookiePolicy, SimpleNameEnum {
	ACCEPT_ALL{
		@Override
		public boolean shouldAccept(URI uri,HttpCookie cookie){
			return CookiePolicy.ACCEPT_ALL.shouldAccept(uri,cookie);
		}
	},
	
	ACCEPT_NONE{
		@Override
		public boolean shouldAccept(URI uri,HttpCookie cookie){
			return CookiePolicy.ACCEPT_NONE.shouldAccept(uri,cookie);
		}
	},
	
	ACCEPT_ORIGINAL_SERVER{
		@Override
		public boolean shouldAccept(URI uri,HttpCookie cookie){
			return CookiePolicy.ACCEPT_ORIGINAL_SERVER.shouldAccept(uri,cookie);
		}
	}
	;
}
