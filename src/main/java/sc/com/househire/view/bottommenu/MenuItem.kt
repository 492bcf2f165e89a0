package sc.com.househire.view.bottommenu

class MenuItem(val text: String)
