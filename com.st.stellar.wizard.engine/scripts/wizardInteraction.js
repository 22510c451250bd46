/*
 * Wizards engine: turns the links and elements of the wizard's SVG into calls of the Java browser
 * functions of the wizard page.
 *   href="spc5:path" or "spc5:group:p1,p2"    edits the properties in a popup
 *   href="js:function('arg',...)"             calls the browser function
 *   href="menu:{Label:function('path'),...}"  shows a menu of browser function calls
 *   data-message (set for errors) or data-tooltip  shown as the element's tooltip
 */
function wizardCall(href) {
	var call = /^js:(\w+)\((.*)\)$/.exec(href);
	var args = call[2] === '' ? [] : call[2].split(',').map(function (arg) {
		return arg.trim().replace(/^'|'$/g, '');
	});
	return window[call[1]].apply(window, args);
}

function wizardClick(event) {
	var href = this.getAttribute('href');
	event.preventDefault();
	if (href.indexOf('spc5:') === 0) {
		EditPropertyFunction(href.substring(5), event.screenX, event.screenY);
	} else if (href.indexOf('menu:') === 0) {
		javaMenuChangeProperty(href, event.screenX, event.screenY);
	} else if (href.indexOf('js:') === 0) {
		wizardCall(href);
	}
}

function wizardShowTooltip(event) {
	var message = this.getAttribute('data-message') || this.getAttribute('data-tooltip') || '';
	javaDisplayTooltip(message, event.screenX + 12, event.screenY + 12);
}

function wizardHideTooltip() {
	javaDisplayTooltip('', 0, 0);
}

function wizardInstall() {
	var svg = wizardSvgDocument();
	if (!svg || svg.wizardInstalled) {
		return;
	}
	svg.wizardInstalled = true;
	svg.querySelectorAll('a').forEach(function (link) {
		link.addEventListener('click', wizardClick);
		link.addEventListener('mouseenter', function () {
			javaChangeCursor();
		});
	});
	svg.querySelectorAll('[data-error],[data-tooltip]').forEach(function (element) {
		element.addEventListener('mouseenter', wizardShowTooltip);
		element.addEventListener('mouseleave', wizardHideTooltip);
	});
}
