package com.ue.projects.expansion.activities

/**
 * Both keys are file-private, so only code in this file can read them.
 */
private const val CURRENT_CONSENT_ORDER_ID = "Consent_CurrentOrderId"

private const val CURRENT_PREMIUM_ORDER_ID = "Premium_CurrentOrderId"
