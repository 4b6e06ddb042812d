// Stand-in for Cobblemon's StarterSelectionScreen: the client screen where a new player picks a starter.
package com.cobblemon.mod.common.client.gui.startselection;

import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.config.starter.RenderableStarterCategory;
import com.cobblemon.mod.common.net.messages.server.SelectStarterPacket;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * One button per category on the left; the chosen category's starters (name, form and types) on the right,
 * one button each; "Select" sends the highlighted starter to the server and closes the screen.
 */
public class StarterSelectionScreen extends Screen {
    private List<RenderableStarterCategory> categories;
    private int selectedCategory;
    private int selectedPokemon;

    public StarterSelectionScreen(List<RenderableStarterCategory> categories) {
        super(Component.literal("Choose your starter"));
        this.categories = new ArrayList<>(categories);
    }

    @Override
    protected void init() {
        int y = 30;
        for (int i = 0; i < categories.size(); i++) {
            int index = i;
            String label = (i == selectedCategory ? "> " : "") + categories.get(i).getDisplayName();
            addRenderableWidget(new StarterButton(10, y, 120, 20, Component.literal(label), button -> {
                selectedCategory = index;
                selectedPokemon = 0;
                init(minecraft, width, height);
            }));
            y += 22;
        }
        if (categories.isEmpty()) {
            return;
        }
        selectedCategory = Math.min(selectedCategory, categories.size() - 1);
        List<RenderablePokemon> starters = categories.get(selectedCategory).getPokemon();
        y = 30;
        for (int i = 0; i < starters.size(); i++) {
            int index = i;
            String label = (i == selectedPokemon ? "> " : "") + describe(starters.get(i));
            addRenderableWidget(new StarterButton(150, y, 300, 20, Component.literal(label), button -> {
                selectedPokemon = index;
                init(minecraft, width, height);
            }));
            y += 22;
        }
        if (!starters.isEmpty()) {
            addRenderableWidget(new StarterButton(150, y + 10, 120, 20, Component.literal("Select"), button -> {
                RenderableStarterCategory category = categories.get(selectedCategory);
                new SelectStarterPacket(category.getName(), Math.min(selectedPokemon, starters.size() - 1))
                        .sendToServer();
                minecraft.setScreen(null);
            }));
        }
    }

    /**
     * This stub draws only the title and text buttons and renders no Pokemon models, unlike
     * Cobblemon's starter screen, which shows each starter's model.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 10, 0xFFFFFFFF);
    }

    /** "Raticate (Alola) - Dark/Normal": the species, its form when not the standard one, and the form's types. */
    private static String describe(RenderablePokemon pokemon) {
        FormData form = pokemon.getForm();
        ElementalType secondary = form.getSecondaryType();
        return pokemon.getSpecies().getName() + (form.getAspects().isEmpty() ? "" : " (" + form.getName() + ")")
                + " - " + form.getPrimaryType().getDisplayName()
                + (secondary == null ? "" : "/" + secondary.getDisplayName());
    }

    /** A plain button of this screen. */
    private static final class StarterButton extends Button {
        StarterButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        }
    }
}
