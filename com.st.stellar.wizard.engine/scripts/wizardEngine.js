/*
 * Wizards engine: shows the component's values in the wizard's SVG and marks the properties whose
 * values are invalid, through the Java browser functions of the wizard page.
 *   data-value="path"  the element's text is the property's value
 *   data-error="path"  the element gets the class wizard-error and its data-message while the
 *                      property has validation errors
 */
function wizardSvgDocument() {
	var object = document.getElementById('wizard-svg');
	return object ? object.contentDocument : null;
}

function wizardRefreshBindings() {
	var svg = wizardSvgDocument();
	if (!svg) {
		return false;
	}
	svg.querySelectorAll('[data-value]').forEach(function (element) {
		try {
			element.textContent = javaGetPropertyValue(element.getAttribute('data-value'));
		} catch (e) {
			// a value that cannot be read, such as one below an absent reference, is shown empty
			element.textContent = '';
		}
	});
	svg.querySelectorAll('[data-error]').forEach(function (element) {
		var message = javaGetPropertyError(element.getAttribute('data-error'));
		element.setAttribute('data-message', message);
		element.classList.toggle('wizard-error', message !== '');
	});
	return true;
}
