/*
 * Lists the supported fiscal registrator models. Each constant builds a new device on
 * createDevice, and toString returns the display name taken from the application's string
 * resources.
 */
package ru.pelraro.android.optimum.fiscal;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.fiscal.mini54.Mini54;
import ru.pelraro.android.optimum.fiscal.yarus.Yarus;

/**
 * Фабика фискальных регистраторов
 */
public enum FiscalDevices {
	/**
	 * The names are read when the enum is first used, so the application instance must already
	 * exist at that point.
	 */
	MINI54 (OptimumApplication.app().getString(R.string.fiscal_mini54)) {
		@Override
		public IFiscalDevice createDevice() {
			return new Mini54();
		}
	},
	
	YARUS (OptimumApplication.app().getString(R.string.fiscal_yarus)){
		@Override
		public IFiscalDevice createDevice() {
			return new Yarus();
		}
	};
	
	private final String _name;
	
	
	FiscalDevices(String name) {
		this._name = name;
	}
	
	/**
	 * @return фискальный регистратор определенного типа
	 */
	abstract public IFiscalDevice createDevice();

	@Override
	public String toString() {
		return _name;
	}
}
