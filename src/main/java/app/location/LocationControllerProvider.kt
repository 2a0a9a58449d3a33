/*
 * Picks the location controller implementation from the device type and the location libraries
 * present, taking services from the given lookup.
 */
package app.location

import application.AppService

import com.onesignal.location.internal.controller.impl.m_2
import com.onesignal.location.internal.controller.impl.y_2
import com.onesignal.location.internal.controller.impl.z_2

import controller.LocationController
import device.DeviceTypeProvider
import services.ServiceLookup
import support.LocationLibraries

object LocationControllerProvider : Function1<ServiceLookup, LocationController> {
    override fun invoke(it: ServiceLookup): LocationController {
        val deviceService = it.getService(DeviceTypeProvider::class.java)
        // Branches are tested in order, so a device reporting the Android type with the GMS
        // library takes the first branch even if the Huawei checks would also pass.
        return when {
            deviceService.isAndroidDeviceType && LocationLibraries.hasGMSLocationLibrary() ->
                m_2(it.getService(AppService::class.java))
            deviceService.isHuaweiDeviceType && LocationLibraries.hasHMSLocationLibrary() ->
                y_2(it.getService(AppService::class.java))
            else -> z_2()
        }
    }
}
