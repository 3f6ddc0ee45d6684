// Stands in for the in-app billing service's AIDL interface (com.android.vending.billing.IInAppBillingService),
// which BillingHelper only holds in a field.
package com.android.vending.billing;

public interface IInAppBillingService extends android.os.IInterface {
}
