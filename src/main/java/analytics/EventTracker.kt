package analytics

import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.interfaces.Lordedex

/** Marketing events, sent through the SDK's app events under the customer who set them off. */
object EventTracker {

    private var customerId: Long? = null

    fun setCustomer(customer: Customer) {
        customerId = customer.id
    }

    fun logEvent(eventName: String, attributes: HashMap<String, Any>) {
        val data = HashMap<String, Any>(attributes)
        customerId?.let { data["customer_id"] = it }
        Lordedex.sendAppEventAnalytics(eventName, "event", data)
    }
}
