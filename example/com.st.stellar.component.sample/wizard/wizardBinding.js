/* Bindings of the sample wizard: run once the page has loaded and after each change of the model. */
function wizInit() {
	wizardInstall();
	wizardRefreshBindings();
}
