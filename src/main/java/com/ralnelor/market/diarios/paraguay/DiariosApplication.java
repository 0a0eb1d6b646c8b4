/*
 * Adds nothing to the core application class; all behavior is inherited.
 */
package com.ralnelor.market.diarios.paraguay;

public class DiariosApplication extends
		com.ralnelor.market.diarios.core.DiariosApplication {}
