package wlan

import wifi.IconDisplayFragment

/** The icon and list display page as the router opens it for its config action. */
class WlanIconListFragment : IconDisplayFragment()
