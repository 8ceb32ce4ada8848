/*
 * Keeps one static table of AttentionDomain objects, shared by every caller and keyed by domain
 * name, created on the first addDomain. reportEvent routes a combined name to the matching domain;
 * reset empties the table but keeps it.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.module.attention;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.TypedHash;

public class AttentionManager  {
	private static TypedHash<AttentionDomain> _attentionDomains;
	public AttentionManager() {
		if (getClass() == AttentionManager.class) {
			initializeAttentionManager();
		}
	}

	protected void initializeAttentionManager() {
	}

	static public AttentionDomain makeDomain(String domainName) {
		AttentionDomain newDomain = new AttentionDomain();
		addDomain(domainName, newDomain);
		return newDomain;
	}

	static public void reset() {
		if (_attentionDomains != null) {
			_attentionDomains.clear();
		}
	}

	static public void addDomain(String domainName,AttentionDomain domain) {
		if (_attentionDomains == null) {
			_attentionDomains = new TypedHash<AttentionDomain>();
		}
		_attentionDomains.addObject(domainName,domain);
	}

	//name should be of the form "domainName_subName"
	static public void reportEvent(String fullName) {
		// For example "intro_click" reports event "click" to the domain added as "intro"; that
		// domain must already be added, since the lookup result is used directly.
		CustomArray<String> evtNames = Globals.splitString(fullName,"_");

		AttentionDomain domain = _attentionDomains.getObject(evtNames.get(0));
		domain.reportEvent(evtNames.get(1));
	}
}
