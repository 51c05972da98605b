/*
 * Sets up tab switching for a BottomNavigationView in one call. It first creates or recovers one
 * host per graph and shows the host for the current selection. It then installs an item listener
 * and a back stack listener, and both update the LiveData it returns. Both listeners capture the
 * hosts and graphIds lists, so a graph's position in navGraphIds is its tab index everywhere.
 */
package unnamed

import android.content.Intent
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Gives each menu item of this bottom navigation its own NavHostFragment in the container, one per
 * graph, so every tab keeps its own back stack. A menu item's id is the id of its graph. The
 * selected tab's host is attached and is the primary navigation fragment; the others are detached.
 * The first tab lies under any other on the fragment back stack, so Back on another tab's start
 * returns to it. The returned LiveData follows the selected tab's NavController.
 */
fun BottomNavigationView.setupWithNavController(
    navGraphIds: List<Int>,
    fragmentManager: FragmentManager,
    containerId: Int,
    intent: Intent
): LiveData<NavController> {
    val selectedNavController = MutableLiveData<NavController>()
    val firstTag = tagOf(0)

    // Hosts kept by the fragment manager across a recreation are found again by their tags.
    val hosts = navGraphIds.mapIndexed { index, navGraphId ->
        fragmentManager.findFragmentByTag(tagOf(index)) as NavHostFragment?
            ?: NavHostFragment.create(navGraphId).also {
                fragmentManager.beginTransaction().add(containerId, it, tagOf(index)).commitNow()
            }
    }
    val graphIds = hosts.map { it.navController.graph.id }
    // Every host is offered the launching intent, so a deep link is handled by whichever graph
    // matches it.
    hosts.forEach { it.navController.handleDeepLink(intent) }

    // An item id that matches no graph gives indexOf -1, which coerceAtLeast turns into 0, so the
    // first tab is shown.
    val selected = hosts[graphIds.indexOf(selectedItemId).coerceAtLeast(0)]
    fragmentManager.beginTransaction().apply {
        hosts.filter { it != selected }.forEach { detach(it) }
        attach(selected)
        setPrimaryNavigationFragment(selected)
    }.commitNow()
    selectedNavController.value = selected.navController

    setOnNavigationItemSelectedListener { item ->
        val index = graphIds.indexOf(item.itemId)
        // Returning false leaves the selection unchanged; committing a transaction after the state
        // is saved would throw.
        if (index < 0 || fragmentManager.isStateSaved) return@setOnNavigationItemSelectedListener false
        // First undoes any other tab's transaction, so the back stack holds at most one entry.
        // Selecting the first tab needs nothing more, because this pop reattaches its host.
        fragmentManager.popBackStack(firstTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        if (index > 0) {
            fragmentManager.beginTransaction().apply {
                hosts.filter { it != hosts[index] }.forEach { detach(it) }
                attach(hosts[index])
                setPrimaryNavigationFragment(hosts[index])
                addToBackStack(firstTag)
                setReorderingAllowed(true)
            }.commit()
        }
        selectedNavController.value = hosts[index].navController
        true
    }

    // Back out of another tab pops the back stack to the first tab: select its item to match.
    fragmentManager.addOnBackStackChangedListener {
        if (fragmentManager.backStackEntryCount == 0 && selectedItemId != graphIds[0]) {
            // Setting the id fires the item listener with index 0, which pops nothing and points
            // the LiveData at the first tab's controller.
            selectedItemId = graphIds[0]
        }
    }
    return selectedNavController
}

private fun tagOf(index: Int) = "bottomNavigation#$index"
